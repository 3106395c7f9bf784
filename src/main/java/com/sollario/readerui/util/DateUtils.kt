/*
 * Converts dates between pattern strings, millisecond timestamps and English ordinal forms such as
 * "22nd" followed by the month and year. Each call makes a new SimpleDateFormat with
 * Locale.ENGLISH, so month names are English whatever the device locale, and no formatter is
 * shared between threads. convertMillisToDateWithSuffix formats in UTC. The other methods use the
 * default time zone, so near midnight the same timestamp can give a different day.
 */
package com.sollario.readerui.util

import java.text.DateFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

object DateUtils {

    @Throws(ParseException::class)
    fun convertDateToMillis(selectedDate: String, originalPattern: String = "yyyy/MM/dd"): Long {
        val dateFormat = SimpleDateFormat(originalPattern, Locale.ENGLISH)
        val date: Date? = dateFormat.parse(selectedDate)

        // Return -1 if date is null
        return date?.time ?: -1
    }

    fun convertMillisToDate(millis: Long, targetPattern: String = "yyyy/MM/dd"): String {
        val dateFormat = SimpleDateFormat(targetPattern, Locale.ENGLISH)
        val date = Date(millis)
        return dateFormat.format(date)
    }

    fun convertMillisToDateWithSuffix(millis: Long): String {
        val dateFormat = SimpleDateFormat("d", Locale.ENGLISH)
        dateFormat.timeZone = TimeZone.getTimeZone("UTC")
        // The day is taken in UTC, the same zone as the month and year below, so the two parts
        // always agree.
        val day = dateFormat.format(Date(millis)).toInt()

        val suffix: String = getDayNumberSuffix(day)

        val formatter: DateFormat = SimpleDateFormat(" MMMM yyyy", Locale.ENGLISH)
        formatter.timeZone = TimeZone.getTimeZone("UTC")

        // Concatenate the day number, its suffix, and the date
        return day.toString() + suffix + formatter.format(Date(millis))
    }

    @Throws(ParseException::class)
    fun formatDate(dateStr: String?): String {
        // Parse the input date
        val inputFormat = SimpleDateFormat("yyyy/MM/dd", Locale.ENGLISH)
        // A null input throws NullPointerException here, not ParseException.
        val date = inputFormat.parse(dateStr!!)

        // Get the day of the month
        val dayFormat = SimpleDateFormat("d", Locale.ENGLISH)
        val day = dayFormat.format(date!!).toInt()

        // Determine the appropriate suffix for the day
        val suffix = getDayNumberSuffix(day)

        // Format the date with the desired output format
        val outputFormat = SimpleDateFormat(" MMMM yyyy", Locale.ENGLISH)
        val formattedDate = outputFormat.format(date)

        // Concatenate the day number, its suffix, and the date
        return "$day$suffix$formattedDate"
    }

    @Throws(ParseException::class)
    fun formatDateFromToDate(selectedDate: Any, originalPattern: String = "yyyy/MM/dd", targetPattern: String = "yyyy-MM-dd"): String {
        val targetDateFormat = SimpleDateFormat(targetPattern, Locale.ENGLISH)
        // A Long is formatted directly and a String is parsed with originalPattern; any other
        // type, including an Int timestamp, falls back to the current time.
        return when (selectedDate) {
            is Long -> {
                targetDateFormat.format(Date(selectedDate))
            }
            is String -> {
                val dateFormat = SimpleDateFormat(originalPattern, Locale.ENGLISH)
                val date: Date? = dateFormat.parse(selectedDate)

                // When parsing returns null, the current date is formatted instead.
                date?.let { targetDateFormat.format(it) } ?: targetDateFormat.format(Date(System.currentTimeMillis()))
            }
            else -> {
                targetDateFormat.format(Date(System.currentTimeMillis()))
            }
        }
    }


    fun getTodayDate(): String {
        val currentTimeMillis = System.currentTimeMillis()

        val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH)

        return dateFormat.format(Date(currentTimeMillis))
    }

    fun getDayNumberSuffix(day: Int): String {
        // This range is checked first because the last-digit rule would give 11 "st", 12 "nd" and
        // 13 "rd"; with it, 12 gives "th" while 22 gives "nd".
        if (day in 11..13) {
            return "th"
        }
        return when (day % 10) {
            1 -> "st"
            2 -> "nd"
            3 -> "rd"
            else -> "th"
        }
    }
}
