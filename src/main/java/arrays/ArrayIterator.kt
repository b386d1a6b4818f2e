/*
 * Walks one backing container from index 0 upward, using a mode code fixed by whichever public
 * constructor ran: 0 for an object array, 1 to 4 for byte, int, long and short arrays, and 5 for
 * an AbstractList. Both hasNext and next switch on that code and cast the stored Any back to the
 * matching type, so the mode and the array must always agree.
 */
package arrays

import errors.CoroutineErrors

/**
 * Read-only [Iterator] over an `Array`, a `ByteArray`, `IntArray`, `LongArray`
 * or `ShortArray`, or an [AbstractList].
 *
 * Primitive-array elements are returned boxed as their unsigned wrappers.
 */
internal class ArrayIterator private constructor(
    private val mode: Int,
    private val array: Any,
) : Iterator<Any?> {
  /**
   * Position of the next element to return; it only moves forward after a successful read.
   */
  private var index: Int = 0

  constructor(array: Array<*>) : this(0, array)
  constructor(array: ByteArray) : this(1, array)
  constructor(array: IntArray) : this(2, array)
  constructor(array: LongArray) : this(3, array)
  constructor(array: ShortArray) : this(4, array)
  constructor(array: AbstractList<*>) : this(5, array)

  override fun hasNext(): Boolean {
    return when (mode) {
      0 -> index < (array as Array<*>).size
      1 -> index < (array as ByteArray).size
      2 -> index < (array as IntArray).size
      3 -> index < (array as LongArray).size
      4 -> index < (array as ShortArray).size
      else -> index < (array as AbstractList<*>).size
    }
  }

  override fun next(): Any? {
    return when (mode) {
      0 -> {
        // The index++ has already moved forward when the out-of-range read throws, so the catch
        // steps it back and leaves index at the size.
        try {
          (array as Array<*>)[index++]
        } catch (e: ArrayIndexOutOfBoundsException) {
          index--
          CoroutineErrors.noSuchElement(e.message)
        }
      }
      1 -> {
        // The primitive modes check bounds before reading, so index is untouched on failure; a
        // byte of -1 comes back as UByte 255.
        if (index < (array as ByteArray).size) {
          (array as ByteArray)[index++].toUByte()
        } else {
          CoroutineErrors.noSuchElement(index.toString())
        }
      }
      2 -> {
        if (index < (array as IntArray).size) {
          (array as IntArray)[index++].toUInt()
        } else {
          CoroutineErrors.noSuchElement(index.toString())
        }
      }
      3 -> {
        if (index < (array as LongArray).size) {
          (array as LongArray)[index++].toULong()
        } else {
          CoroutineErrors.noSuchElement(index.toString())
        }
      }
      4 -> {
        if (index < (array as ShortArray).size) {
          (array as ShortArray)[index++].toUShort()
        } else {
          CoroutineErrors.noSuchElement(index.toString())
        }
      }
      else -> {
        if (hasNext()) {
          (array as AbstractList<*>)[index++]
        } else {
          CoroutineErrors.noNextElement()
        }
      }
    }
  }
}
