/*
 * Exposes to React Native, under the module name DateRangePicker, a show method that opens a
 * Material date range picker dialog and reports the confirmed range through a JavaScript callback.
 * Options may preselect a range from two yyyy-MM-dd strings. When maximumDate is a number, the
 * parcelable RangeValidator limits selectable days to between a hundred years before today and
 * that epoch-millisecond bound. Dates travel in UTC both ways: strings are parsed in UTC into
 * picker milliseconds, and chosen milliseconds are formatted back to yyyy-MM-dd in UTC.
 */
package com.bridelin.app.datePickers

import android.os.Parcel
import android.os.Parcelable
import android.util.Log
import androidx.core.util.Pair
import androidx.fragment.app.FragmentActivity
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Callback
import com.facebook.react.bridge.ReactContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.ReadableType
import com.facebook.react.bridge.WritableMap
import com.google.android.material.datepicker.CalendarConstraints
import com.google.android.material.datepicker.CalendarConstraints.DateValidator
import com.google.android.material.datepicker.MaterialDatePicker
import com.bridelin.app.R
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * Holds the React context so that show can reach whichever activity is current when it is called.
 */
class MaterialDateRangePicker(val context: ReactContext) : ReactContextBaseJavaModule() {
    override fun getName(): String {
        // JavaScript finds this module among the native modules under this name.
        return "DateRangePicker";
    }

    val TAG = "NATIVE_CALENDER";
    @ReactMethod
    @Throws(ParseException::class)
    fun show(options: ReadableMap, onDateChange: Callback) {

        // The range builder's selection is a Pair of start and end UTC milliseconds, the shape
        // used both by setSelection below and by the positive-button listener.
        val builder = MaterialDatePicker.Builder.dateRangePicker()

        builder.setTitleText("Select a date range")
        builder.setTheme(R.style.CalenderAppTheme)

        // Both keys must be present and non-null for a range to be preselected; with only one, the
        // picker opens with no selection.
        val startDate = if (options.hasKey("startDate")) options.getString("startDate") else null
        val endDate = if (options.hasKey("endDate")) options.getString("endDate") else null
        var maxDateType: ReadableType? = null;
        if(options.hasKey("maximumDate")) {
            maxDateType = options.getType("maximumDate")
        };

        // Constraints apply only when maximumDate is a number; a string or any other type leaves
        // every day selectable.
        if (maxDateType != null && maxDateType == ReadableType.Number) {
            val today = MaterialDatePicker.todayInUtcMilliseconds();
            val maximumDate = if (options.hasKey("maximumDate")) options.getDouble("maximumDate") else today;

             // Calender Instance
            val calender = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            calender.setTimeInMillis(today);

            // Fixing the minimum to 100 years before today
            calender.set(calender.get(Calendar.YEAR) - 100, calender.get(Calendar.MONTH), calender.get(Calendar.DAY_OF_MONTH));
            val minimum = calender.getTimeInMillis();

            // Each day is tested by its UTC-midnight milliseconds, with both ends inclusive: a
            // maximumDate exactly at a day's UTC midnight keeps that day, while one millisecond
            // less disables it.
            val calenderConstraints =  CalendarConstraints.Builder().setValidator(RangeValidator(minimum, maximumDate)).build(); 

            builder.setCalendarConstraints(calenderConstraints)
        }

        // Incoming dates must be "yyyy-MM-dd". The time is appended and parsed in UTC, the zone of
        // the picker's days. A malformed string throws ParseException out of show().
        val dateFormat = SimpleDateFormat("yyyy-MM-dd-HH:mm:ss", Locale.getDefault())
        dateFormat.timeZone = TimeZone.getTimeZone("UTC")
        if (startDate != null && endDate != null) {
            val startDateMillis = dateFormat.parse(startDate + "-23:59:59") // Adjusted to end of day
            val endDateMillis = dateFormat.parse(endDate + "-23:59:59") // Adjusted to end of day
            if (startDateMillis != null && endDateMillis != null) {
                builder.setSelection(Pair(startDateMillis.time, endDateMillis.time))
            }
        }

        // Build the date picker
        val picker = builder.build()

        // Set listener for when the positive button is clicked
        picker.addOnPositiveButtonClickListener { selection: Pair<Long, Long> ->
            val startDateMillis = selection.first
            val endDateMillis = selection.second

            // Format the dates
            val currentLocale = Locale.getDefault()
            // The picker reports UTC-midnight milliseconds, so they are formatted in UTC to give
            // the chosen dates.
            val locationDateFormat = SimpleDateFormat("yyyy-MM-dd", currentLocale)
            locationDateFormat.timeZone = TimeZone.getTimeZone("UTC")

            val startDateStr = locationDateFormat.format(Date(startDateMillis))
            val endDateStr = locationDateFormat.format(Date(endDateMillis))

            val selectedDateRange = "$startDateStr - $endDateStr"
            Log.d(TAG, "show: $selectedDateRange")
            val dateRangeMap: WritableMap = Arguments.createMap()
            dateRangeMap.putString("startDate",startDateStr)
            dateRangeMap.putString("endDate", endDateStr)
            // The map carries startDate and endDate in the same yyyy-MM-dd form the options
            // accept, so a result can be passed back as the next preselection; dismissing the
            // dialog without confirming never calls onDateChange.
            onDateChange.invoke(dateRangeMap)
        }

        // The picker is a DialogFragment shown through the support fragment manager, so show needs
        // the current activity to be a FragmentActivity; a null or other activity makes this cast
        // throw.
        val activity = context.currentActivity as FragmentActivity;
        // Show the date picker
        picker.show(activity.supportFragmentManager, "DATE_PICKER")
    }

    // Its CREATOR reads back what writeToParcel wrote, so the picker's saved constraints restore
    // when the activity is recreated.
    class RangeValidator(private val minimum: Long, private val maximumDate: Number) : DateValidator {
        /**
         * maximumDate is written as a long, so a fractional bound loses its fraction; isValid
         * truncates the same way, so a restored validator accepts the same days.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeLong(minimum);
            dest.writeLong(maximumDate.toLong());
        }

        override fun describeContents(): Int {
            return 0;
        }

        override fun isValid(date: Long): Boolean {
            return minimum <= date && date <= maximumDate.toLong();
        }

        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<RangeValidator> {
                // Reads the two longs in the order writeToParcel wrote them, minimum first.
                override fun createFromParcel(source: Parcel) = RangeValidator(source.readLong(), source.readLong())
                override fun newArray(size: Int) = arrayOfNulls<RangeValidator>(size)
            }
        }
    }
}
