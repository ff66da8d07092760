/*
 * Offers one static check that returns the exception inside a Failure, and null for every other
 * value, including null.
 */
package util.result;

import java.io.Serializable;

public abstract class Result implements Serializable {
   public static final Throwable exceptionOrNull(Object value) {
      Throwable exception;
      if(value instanceof Failure) {
         exception = ((Failure)value).exception;
      } else {
         exception = null;
      }

      return exception;
   }
}
