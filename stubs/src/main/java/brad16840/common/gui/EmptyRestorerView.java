// Replacement for the maker's library brad16840.common, written from its callers: the restorer's view while no item is chosen.
package brad16840.common.gui;

import brad16840.common.StackableContainer;

public class EmptyRestorerView extends StackableContainer.SimpleContainer {
    public EmptyRestorerView() {
        super(169, 113);
    }
}
