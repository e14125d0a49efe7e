/*
 * Declares four data-free constant states whose declaration order fixes their ordinals.
 */
package cz.brivanex.sal

enum class Tone { Free, Busy, Cleanup, Closed }
