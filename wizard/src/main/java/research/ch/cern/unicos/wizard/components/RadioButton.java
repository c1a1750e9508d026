package research.ch.cern.unicos.wizard.components;

import javax.swing.AbstractButton;

import research.ch.cern.unicos.wizard.utilities.IRendererVisitor;

/**
 * A radio button. The radio buttons of a panel sharing a command key form one group; the value of
 * the command key is the action command of the selected one.
 */
public class RadioButton extends AButton {

    protected String actionCommand;

    protected String commandKey;

    protected boolean selected = false;

    @Override
    public void accept(final IRendererVisitor visitor) throws Exception {
        visitor.render(this);
    }

    public String getActionCommand() {
        return actionCommand;
    }

    public void setActionCommand(String actionCommand) {
        this.actionCommand = actionCommand;
    }

    public String getCommandKey() {
        return commandKey;
    }

    public void setCommandKey(String commandKey) {
        this.commandKey = commandKey;
    }

    /**
     * @return whether the button is selected (its Swing button's state once rendered)
     */
    public boolean isSelected() {
        if (swingComponent instanceof AbstractButton) {
            return ((AbstractButton) swingComponent).isSelected();
        }
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
        if (swingComponent instanceof AbstractButton) {
            ((AbstractButton) swingComponent).setSelected(selected);
        }
    }
}
