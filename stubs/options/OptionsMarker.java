// Stand-in for the sign-in service: the marker interface of sign-in options.
package options;

public interface OptionsMarker {
}
