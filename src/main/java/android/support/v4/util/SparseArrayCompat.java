/*
 * Keeps an int-keyed map as two parallel arrays sorted by key and found by binary search. Deleting
 * only marks a slot with the DELETED sentinel and sets mGarbage. gc later compacts the arrays, run
 * lazily by size, keyAt, valueAt, indexOfKey, and by put when the arrays are full. put reuses a
 * marked slot at the insertion point, or else grows the arrays and shifts entries.
 */
package android.support.v4.util;

public class SparseArrayCompat<E> implements Cloneable {
  private static final Object DELETED = new Object();
  /**
   * Set while some slot below mSize holds DELETED; until gc runs, mSize still counts those slots.
   */
  private boolean mGarbage = false;
  private int[] mKeys;
  private Object[] mValues;
  /**
   * Number of used slots at the front of both arrays, whose keys stay in ascending order.
   */
  private int mSize;

  public SparseArrayCompat() {
    this(10);
  }

  public SparseArrayCompat(int capacity) {
    // A zero capacity starts from the shared empty arrays; the first put then grows them.
    if(capacity == 0) {
      this.mKeys = ContainerHelpers.EMPTY_INTS;
      this.mValues = ContainerHelpers.EMPTY_OBJECTS;
    } else {
      capacity = ContainerHelpers.idealIntArraySize(capacity);
      this.mKeys = new int[capacity];
      this.mValues = new Object[capacity];
    }

    this.mSize = 0;
  }

  // Compacts the arrays by dropping the entries marked as deleted.
  private void gc() {
    int count = this.mSize;
    int kept = 0;
    int[] keys = this.mKeys;
    Object[] values = this.mValues;

    int index;
    Object value;
    // Slides live entries down over marked ones, with kept as the write position: values [a,
    // DELETED, b] become [a, b] and mSize goes from 3 to 2.
    for(index = 0; index < count; ++index) {
      value = values[index];
      if(value != DELETED) {
        if(index != kept) {
          keys[kept] = keys[index];
          values[kept] = value;
          // Clears the moved-from slot so the value is not referenced twice.
          values[index] = null;
        }

        ++kept;
      }
    }

    this.mGarbage = false;
    this.mSize = kept;
  }

  @Override
  public SparseArrayCompat<E> clone() {
    try {
      // super.clone copies mSize and mGarbage; the arrays are cloned so the copy does not share
      // storage, but the values themselves are shared.
      SparseArrayCompat<E> copy = (SparseArrayCompat<E>)super.clone();
      copy.mKeys = this.mKeys.clone();
      copy.mValues = this.mValues.clone();
      return copy;
    } catch (CloneNotSupportedException ignored) {
      return null;
    }
  }

  public E get(int key) {
    return this.get(key, null);
  }

  public E get(int key, E fallback) {
    // No gc here: a marked slot keeps its key, so it is found and answered with the fallback.
    int index = ContainerHelpers.binarySearch(this.mKeys, this.mSize, key);
    Object result;
    if(index >= 0 && this.mValues[index] != DELETED) {
      result = this.mValues[index];
    } else {
      result = fallback;
    }

    return (E)result;
  }

  public int size() {
    if(this.mGarbage) {
      this.gc();
    }

    return this.mSize;
  }

  public void delete(int key) {
    int index = ContainerHelpers.binarySearch(this.mKeys, this.mSize, key);
    if(index >= 0 && this.mValues[index] != DELETED) {
      this.mValues[index] = DELETED;
      this.mGarbage = true;
    }

  }

  public void put(int key, E value) {
    int index = ContainerHelpers.binarySearch(this.mKeys, this.mSize, key);
    if(index >= 0) {
      this.mValues[index] = value;
    } else {
      // A negative search result encodes the insertion point as its complement.
      index = ~index;
      // The marked slot's key is larger than the new key and its left neighbour's is smaller, so
      // reusing the slot keeps the order.
      if(index < this.mSize && this.mValues[index] == DELETED) {
        this.mKeys[index] = key;
        this.mValues[index] = value;
      } else {
        // Compacting moves entries, so the insertion point has to be searched again.
        if(this.mGarbage && this.mSize >= this.mKeys.length) {
          this.gc();
          index = ~ContainerHelpers.binarySearch(this.mKeys, this.mSize, key);
        }

        if(this.mSize >= this.mKeys.length) {
          int capacity = ContainerHelpers.idealIntArraySize(this.mSize + 1);
          int[] newKeys = new int[capacity];
          Object[] newValues = new Object[capacity];
          System.arraycopy(this.mKeys, 0, newKeys, 0, this.mKeys.length);
          System.arraycopy(this.mValues, 0, newValues, 0, this.mValues.length);
          this.mKeys = newKeys;
          this.mValues = newValues;
        }

        // Shifts the tail right by one: for keys [2, 5, 9], putting 7 gives index 2, and 9 moves
        // to slot 3.
        if(this.mSize - index != 0) {
          System.arraycopy(this.mKeys, index, this.mKeys, index + 1, this.mSize - index);
          System.arraycopy(this.mValues, index, this.mValues, index + 1, this.mSize - index);
        }

        this.mKeys[index] = key;
        this.mValues[index] = value;
        ++this.mSize;
      }
    }

  }

  public void clear() {
    int count = this.mSize;
    Object[] values = this.mValues;

    // Nulls the values to drop their references; the keys are left as they are.
    for(int index = 0; index < count; ++index) {
      values[index] = null;
    }

    this.mSize = 0;
    this.mGarbage = false;
  }

  public void remove(int key) {
    this.delete(key);
  }

  public int keyAt(int index) {
    if(this.mGarbage) {
      this.gc();
    }

    return this.mKeys[index];
  }

  public E valueAt(int index) {
    if(this.mGarbage) {
      this.gc();
    }

    return (E)this.mValues[index];
  }

  public int indexOfKey(int key) {
    if(this.mGarbage) {
      this.gc();
    }

    return ContainerHelpers.binarySearch(this.mKeys, this.mSize, key);
  }

  @Override
  public String toString() {
    String text;
    // Calling size() compacts first, so the keyAt and valueAt calls in the loop do not run gc.
    if(this.size() <= 0) {
      text = "{}";
    } else {
      StringBuilder builder = new StringBuilder(this.mSize * 28);
      builder.append('{');

      for(int index = 0; index < this.mSize; ++index) {
        if(index > 0) {
          builder.append(", ");
        }

        builder.append(this.keyAt(index));
        builder.append('=');
        Object value = this.valueAt(index);
        // A map that holds itself prints a placeholder instead of recursing into its own toString.
        if(value != this) {
          builder.append(value);
        } else {
          builder.append("(this Map)");
        }
      }

      builder.append('}');
      text = builder.toString();
    }

    return text;
  }
}
