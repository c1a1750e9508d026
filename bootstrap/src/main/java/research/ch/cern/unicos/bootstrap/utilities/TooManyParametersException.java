/*
 * Carries the parameter keys that a component action's key set does not list, both as a list and
 * in the message, so findComponentsWithAction can catch it and skip that version.
 */
package research.ch.cern.unicos.bootstrap.utilities;

import java.util.List;

/**
 * The component's action doesn't take some of the parameters given.
 */
public class TooManyParametersException extends Exception {

    private static final long serialVersionUID = 1L;

    private final List<String> extraParameters;

    public TooManyParametersException(List<String> extraParameters) {
        super("Parameters not taken: " + extraParameters);
        this.extraParameters = extraParameters;
    }

    public List<String> getExtraParameters() {
        return extraParameters;
    }
}
