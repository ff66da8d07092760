/*
 * Immutable serializable holder of two values, either possibly null, compared and hashed by both
 * components.
 */
package util.result;

import java.io.Serializable;

import runtime.Checks;

public final class Pair implements Serializable {
   public final Object first;

   public final Object second;

   public Pair(Object first, Serializable second) {
      this.first = first;
      this.second = second;
   }

   /**
    * A pair equals itself, or any Pair whose first and second components each satisfy
    * Checks.areEqual.
    */
   @Override
   public final boolean equals(Object other) {
      if(this != other) {
         if(!(other instanceof Pair)) {
            return false;
         }

         Pair pair = (Pair)other;
         if(!Checks.areEqual(this.first, pair.first) || !Checks.areEqual(this.second, pair.second)) {
            return false;
         }
      }

      return true;
   }

   /**
    * Null components count as 0; e.g. hashes 3 and 5 give 3 × 31 + 5 = 98, so swapping the
    * components usually changes the hash.
    */
   @Override
   public final int hashCode() {
      Object value = this.first;
      int secondHash = 0;
      int firstHash;
      if(value == null) {
         firstHash = 0;
      } else {
         firstHash = value.hashCode();
      }

      value = this.second;
      if(value != null) {
         secondHash = value.hashCode();
      }

      return (firstHash + 0) * 31 + secondHash;
   }

   /**
    * Prints as (first, second).
    */
   @Override
   public final String toString() {
      StringBuilder builder = new StringBuilder("(");
      builder.append(this.first);
      builder.append(", ");
      builder.append(this.second);
      builder.append(')');
      return builder.toString();
   }
}
