/*
 * Four day categories; their declaration order fixes each ordinal.
 */
package cz.brivanex.sal

enum class DayKind { Training, Event, Busy, Cleanup }
