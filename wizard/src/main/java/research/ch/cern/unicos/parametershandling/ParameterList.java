package research.ch.cern.unicos.parametershandling;

import java.util.List;

/**
 * A named list of parameters of an application's parameters file: its items are ParameterLists
 * and ClassParameters.
 */
public class ParameterList {

    private final String name;

    private final List<Object> items;

    public ParameterList(String name, List<Object> items) {
        this.name = name;
        this.items = items;
    }

    public String getName() {
        return name;
    }

    public List<Object> getItems() {
        return items;
    }
}
