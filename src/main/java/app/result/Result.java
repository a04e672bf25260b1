/*
 * Holds one value of any type, null included, as an outcome: a value that is a Failure means
 * failure and anything else means success. exceptionOrNull pulls the exception out of such a
 * failure, and equality, hashing and text all follow the held value.
 */
package app.result;

import java.io.Serializable;
import java.util.Objects;

public final class Result implements Serializable {
   public final Object value;

   public Result(Object value) {
      this.value = value;
   }

   /** Returns the exception held by a failure value, or null for any other value. */
   public static Throwable exceptionOrNull(Object result) {
      if (result instanceof Failure) {
         return ((Failure)result).exception;
      }
      return null;
   }

   @Override
   public boolean equals(Object other) {
      return other instanceof Result && Objects.equals(this.value, ((Result)other).value);
   }

   @Override
   public int hashCode() {
      Object value = this.value;
      int hash;
      // A success holding null is allowed and hashes to 0.
      if (value == null) {
         hash = 0;
      } else {
         hash = value.hashCode();
      }

      return hash;
   }

   @Override
   public String toString() {
      Object value = this.value;
      String text;
      // A failure prints as Failure(exception) with no Success wrapper; anything else, null
      // included, prints as Success(value).
      if (value instanceof Failure) {
         text = ((Failure)value).toString();
      } else {
         StringBuilder builder = new StringBuilder();
         builder.append("Success(");
         builder.append(this.value);
         builder.append(')');
         text = builder.toString();
      }

      return text;
   }
}
