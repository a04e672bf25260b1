/*
 * Caches a value computed on the first getValue call, like the locked variant but with no
 * synchronization. Concurrent callers may each run the initializer.
 */
package app.result;

import java.io.Serializable;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

public final class UnsafeLazy implements Lazy, Serializable {
   /**
    * Must be assigned before the first getValue call, because the null check there throws on a
    * null initializer.
    */
   public Function0 initializer;
   public Object _value = Uninitialized.UNINITIALIZED;

   @Override
   public Object getValue() {
      if (this._value == Uninitialized.UNINITIALIZED) {
         Function0 initializer = this.initializer;
         Intrinsics.checkNotNull(initializer);
         this._value = initializer.invoke();
         // Cleared after the result is stored, so an initializer that throws stays in place and
         // the next call tries it again.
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
