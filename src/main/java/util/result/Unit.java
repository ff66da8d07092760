/*
 * A single shared instance, INSTANCE, whose text form is a fixed string.
 */
package util.result;

public final class Unit {
   public static final Unit INSTANCE = new Unit();

   @Override
   public final String toString() {
      return "kotlin.Unit";
   }
}
