package app.signin;

import com.google.android.gms.common.api.Scope;

import builder.OptionsBuilder;

public abstract class SignInScopes {
    /**
     * Built once when the class loads, before the static block below runs.
     */
    public static final OptionsBuilder signInOptions = new OptionsBuilder(2);

    static {
        // The scope instances are constructed but not kept
        new Scope(1, "profile");
        new Scope(1, "email");
    }
}
