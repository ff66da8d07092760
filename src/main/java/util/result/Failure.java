/*
 * Wraps a thrown exception as a serializable value that Result.exceptionOrNull recognizes; the
 * exception must not be null, and equality, hash and text all come from it.
 */
package util.result;

import java.io.Serializable;

import runtime.Checks;

public final class Failure implements Serializable {
   public final Throwable exception;

   public Failure(Throwable exception) {
      Checks.checkNotNullParameter(exception, "exception");
      this.exception = exception;
   }

   /**
    * Two failures are equal when Checks.areEqual holds for their exceptions.
    */
   @Override
   public final boolean equals(Object other) {
      return other instanceof Failure && Checks.areEqual(this.exception, ((Failure)other).exception)?true:false;
   }

   @Override
   public final int hashCode() {
      return this.exception.hashCode();
   }

   @Override
   public final String toString() {
      StringBuilder builder = new StringBuilder("Failure(");
      builder.append(this.exception);
      builder.append(')');
      return builder.toString();
   }
}
