/*
 * Runs the helper once on a fixed timestamp and prints the start and end points with the minute
 * labels for the first hour, a full hour and the last hour.
 */
package com.loper7.date_time_picker.utils

fun main(){
    val startPoint=DatePickHelper.getTheStartTimeStamp(1676959205333)
    val endPoint=DatePickHelper.getTheEndTimeStamp(startPoint)
    println("start point=${startPoint},end point=${endPoint}")
    val start=DatePickHelper.getStartDisplayValues(startPoint)
    val middle=DatePickHelper.getMiddleDisplayValues()
    val end=DatePickHelper.getMaxDisplayValues(endPoint)
    println(start.contentToString())
    println(middle.contentToString())
    println(end.contentToString())

}
