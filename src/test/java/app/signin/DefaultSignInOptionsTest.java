package app.signin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;

public class DefaultSignInOptionsTest {
    @Test
    public void optionsEqualAndScopesLoad() {
        DefaultSignInOptions other = new DefaultSignInOptions();
        // A fresh instance must equal DEFAULT and hash the same. An object of another type is
        // never equal.
        assertEquals(DefaultSignInOptions.DEFAULT, other);
        assertEquals(DefaultSignInOptions.DEFAULT.hashCode(), other.hashCode());
        assertNotEquals(DefaultSignInOptions.DEFAULT, "options");
        assertNotNull(SignInScopes.signInOptions);
    }
}
