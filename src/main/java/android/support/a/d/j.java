package android.support.a.d;

public class j<E> implements Cloneable {
  private static final Object a = new Object();
  private boolean b = false;
  private int[] c_3;
  private Object[] d;
  private int e;

  public j() {
    this(10);
  }

  public j(int capacity) {
    if(capacity == 0) {
      this.c_3 = c.a;
      this.d = c.c;
    } else {
      capacity = c.a(capacity);
      this.c_3 = new int[capacity];
      this.d = new Object[capacity];
    }

    this.e = 0;
  }

  // Compacts the arrays by dropping the entries marked as deleted.
  private void d() {
    int count = this.e;
    int kept = 0;
    int[] keys = this.c_3;
    Object[] values = this.d;

    int index;
    Object value;
    for(index = 0; index < count; ++index) {
      value = values[index];
      if(value != a) {
        if(index != kept) {
          keys[kept] = keys[index];
          values[kept] = value;
          values[index] = null;
        }

        ++kept;
      }
    }

    this.b = false;
    this.e = kept;
  }

  public j<E> a() {
    Object result = null;

    try {
      j copy = (j)super.clone();
      copy.c_3 = (int[])this.c_3.clone();
      copy.d = (Object[])this.d.clone();
      return copy;
    } catch (CloneNotSupportedException ignored) {
      return (j)result;
    }
  }

  public E a(int key) {
    return this.a(key, null);
  }

  public E a(int key, E fallback) {
    int index = c.a(this.c_3, this.e, key);
    Object result;
    if(index >= 0 && this.d[index] != a) {
      result = this.d[index];
    } else {
      result = fallback;
    }

    return (E)result;
  }

  public int b() {
    if(this.b) {
      this.d();
    }

    return this.e;
  }

  public void b(int key) {
    int index = c.a(this.c_3, this.e, key);
    if(index >= 0 && this.d[index] != a) {
      this.d[index] = a;
      this.b = true;
    }

  }

  public void b(int key, E value) {
    int index = c.a(this.c_3, this.e, key);
    if(index >= 0) {
      this.d[index] = value;
    } else {
      index = ~index;
      if(index < this.e && this.d[index] == a) {
        this.c_3[index] = key;
        this.d[index] = value;
      } else {
        if(this.b && this.e >= this.c_3.length) {
          this.d();
          index = ~c.a(this.c_3, this.e, key);
        }

        if(this.e >= this.c_3.length) {
          int capacity = c.a(this.e + 1);
          int[] newKeys = new int[capacity];
          Object[] newValues = new Object[capacity];
          System.arraycopy(this.c_3, 0, newKeys, 0, this.c_3.length);
          System.arraycopy(this.d, 0, newValues, 0, this.d.length);
          this.c_3 = newKeys;
          this.d = newValues;
        }

        if(this.e - index != 0) {
          System.arraycopy(this.c_3, index, this.c_3, index + 1, this.e - index);
          System.arraycopy(this.d, index, this.d, index + 1, this.e - index);
        }

        this.c_3[index] = key;
        this.d[index] = value;
        ++this.e;
      }
    }

  }

  public void c() {
    int count = this.e;
    Object[] values = this.d;

    for(int index = 0; index < count; ++index) {
      values[index] = null;
    }

    this.e = 0;
    this.b = false;
  }

  public void c(int key) {
    this.b(key);
  }

  @Override
  public Object clone() {
    return this.a();
  }

  public int d(int index) {
    if(this.b) {
      this.d();
    }

    return this.c_3[index];
  }

  public E e(int index) {
    if(this.b) {
      this.d();
    }

    return (E)this.d[index];
  }

  public int f(int key) {
    if(this.b) {
      this.d();
    }

    return c.a(this.c_3, this.e, key);
  }

  @Override
  public String toString() {
    String text;
    if(this.b() <= 0) {
      text = "{}";
    } else {
      StringBuilder builder = new StringBuilder(this.e * 28);
      builder.append('{');

      for(int index = 0; index < this.e; ++index) {
        if(index > 0) {
          builder.append(", ");
        }

        builder.append(this.d(index));
        builder.append('=');
        Object value = this.e(index);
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
