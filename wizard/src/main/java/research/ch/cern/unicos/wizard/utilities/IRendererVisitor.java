/*
 * Double dispatch: each component's accept calls render(this), so the overload is chosen by the
 * type written in that accept, e.g. RadioButton reaches render(RadioButton), not render(AButton).
 */
package research.ch.cern.unicos.wizard.utilities;

import research.ch.cern.unicos.wizard.components.AButton;
import research.ch.cern.unicos.wizard.components.ApplicationLocationFileChooser;
import research.ch.cern.unicos.wizard.components.FileChooser;
import research.ch.cern.unicos.wizard.components.Label;
import research.ch.cern.unicos.wizard.components.RadioButton;
import research.ch.cern.unicos.wizard.components.Select;

/**
 * Builds the widgets of the wizard components.
 */
public interface IRendererVisitor {

    void render(AButton button);

    void render(RadioButton button);

    void render(Label label);

    void render(FileChooser fileChooser);

    void render(ApplicationLocationFileChooser fileChooser);

    void render(Select select);
}
