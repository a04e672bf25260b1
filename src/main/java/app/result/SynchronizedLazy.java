/*
 * Computes a value once, on the first getValue call, and caches it for every later call, with a
 * lock so that concurrent callers share one result. _value holds the UNINITIALIZED marker until
 * the initializer returns, and then holds that result. toString shows the value only if it is
 * already cached and never starts the computation.
 */
package app.result;

import java.io.Serializable;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

public final class SynchronizedLazy implements Lazy, Serializable {
   public volatile Object _value;
   public Function0 initializer;
   public final Object lock;

   public SynchronizedLazy(Function0 initializer) {
      this.initializer = initializer;
      this._value = Uninitialized.UNINITIALIZED;
      // The lock is the instance itself, so outside code that synchronizes on this object competes
      // with initialization.
      this.lock = this;
   }

   @Override
   public Object getValue() {
      // The volatile read lets callers that see a computed value return without taking the lock.
      Object value = this._value;
      Uninitialized uninitialized = Uninitialized.UNINITIALIZED;
      if (value != uninitialized) {
         return value;
      }

      Object result;
      // Double-checked: only one thread runs the initializer
      synchronized (this.lock) {
         // Re-read under the lock, because another thread may have stored the value after the
         // unlocked check.
         result = this._value;
         if (result == uninitialized) {
            Function0 initializer = this.initializer;
            Intrinsics.checkNotNull(initializer);
            result = initializer.invoke();
            this._value = result;
            // The initializer is dropped only after its result is stored; if invoke throws, _value
            // stays UNINITIALIZED and the next call runs the initializer again.
            this.initializer = null;
         }
      }

      return result;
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
