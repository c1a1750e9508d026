package research.ch.cern.unicos.parametershandling;

/**
 * A parameter of an application's parameters file: its value and the default used when the value
 * is empty.
 */
public class ClassParameter {

    private final String value;

    private final String defaultValue;

    public ClassParameter(String value, String defaultValue) {
        this.value = value;
        this.defaultValue = defaultValue;
    }

    public String getValue() {
        return value;
    }

    public String getDefaultValue() {
        return defaultValue;
    }
}
