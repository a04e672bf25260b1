/*
 * Wraps a non-null Throwable as a serializable failure value. Equality, hash code and text all
 * come from the wrapped exception, so two failures holding equal exceptions compare equal.
 */
package app.result;

import java.io.Serializable;
import java.util.Objects;

import kotlin.jvm.internal.Intrinsics;

public final class Failure implements Serializable {
   public final Throwable exception;

   public Failure(Throwable exception) {
      // A null exception is rejected here, which lets hashCode call exception.hashCode() without
      // its own null check.
      Intrinsics.checkNotNullParameter(exception, "exception");
      this.exception = exception;
   }

   @Override
   public boolean equals(Object other) {
      return other instanceof Failure && Objects.equals(this.exception, ((Failure)other).exception);
   }

   @Override
   public int hashCode() {
      return this.exception.hashCode();
   }

   @Override
   public String toString() {
      StringBuilder builder = new StringBuilder();
      builder.append("Failure(");
      builder.append(this.exception);
      builder.append(')');
      return builder.toString();
   }
}
