package app.result;

import java.io.Serializable;

import m2.a_2;
import n2.h_2;

/**
 * No locking. Two threads making the first getValue call at the same time may both run the
 * initializer, and the later store wins.
 */
public final class UnsafeLazy implements Lazy, Serializable {
   public a_2 initializer;
   public Object _value;

   @Override
   public Object getValue() {
      if (this._value == Uninitialized.UNINITIALIZED) {
         a_2 initializer = this.initializer;
         h_2.b(initializer);
         this._value = initializer.a();
         this.initializer = null;
      }

      return this._value;
   }

   @Override
   public String toString() {
      String text;
      if (this._value != Uninitialized.UNINITIALIZED) {
         text = String.valueOf(this.getValue());
      } else {
         text = "Lazy value not initialized yet.";
      }

      return text;
   }
}
