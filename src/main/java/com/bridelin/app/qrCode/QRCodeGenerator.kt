/*
 * Encodes text as a QR code with ZXing and paints it into a bitmap one pixel at a time. The bitmap
 * is compressed to PNG and returned as a Base64 string. An empty string is returned when ZXing
 * cannot encode the content.
 */
package com.bridelin.app.qrCode

import android.graphics.Bitmap
import android.graphics.Color
import android.util.Base64
import com.google.zxing.BarcodeFormat
import com.google.zxing.MultiFormatWriter
import com.google.zxing.WriterException
import com.google.zxing.common.BitMatrix
import java.io.ByteArrayOutputStream

class QRCodeGenerator {

    fun getQrcodeImage(content:String,width:Int,height:Int): String {


        val writer = MultiFormatWriter()
        try {
            // The matrix is requested at the bitmap's exact size so that coordinates map one to
            // one; a 200 by 200 request makes 40,000 setPixel calls.
            val matrix: BitMatrix =
                writer.encode(content, BarcodeFormat.QR_CODE, width, height)

            val bitmap: Bitmap = Bitmap.createBitmap(width,height, Bitmap.Config.RGB_565)
            for (x in 0 until width) {
                for (y in 0 until height) {
                    bitmap.setPixel(x, y, if (matrix.get(x, y)) Color.BLACK else Color.WHITE)
                }
            }

            val byteArrayOutputStream = ByteArrayOutputStream()
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream)

            val byteArray = byteArrayOutputStream.toByteArray()
            // Base64.DEFAULT wraps long output with line breaks, and the result carries no data:
            // prefix.
            return Base64.encodeToString(byteArray, Base64.DEFAULT)

        } catch (e: WriterException) {
            e.printStackTrace()


        }

        // This line is reached only after a WriterException.
        return ""
    }
}
