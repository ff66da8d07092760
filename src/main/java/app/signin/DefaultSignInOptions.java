/*
 * Supplies one shared default sign-in options value. Neither equals nor hashCode reads any
 * instance field, so the result depends only on the type.
 */
package app.signin;

import util.ObjectUtils;

import options.OptionsMarker;

import java.util.Arrays;

public final class DefaultSignInOptions implements OptionsMarker {
    public static final DefaultSignInOptions DEFAULT = new DefaultSignInOptions();

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof DefaultSignInOptions)) {
            return false;
        }
        return ObjectUtils.equal(null, null) && ObjectUtils.equal(null, null) && ObjectUtils.equal(null, null) && ObjectUtils.equal(null, null) && ObjectUtils.equal(null, null);
    }

    @Override
    public final int hashCode() {
        // The array holds only constants, so every instance returns the same hash code, which
        // matches equals ignoring instance state.
        return Arrays.hashCode(new Object[]{Boolean.FALSE, Boolean.FALSE, null, Boolean.FALSE, Boolean.FALSE, null, null, null, null});
    }
}
