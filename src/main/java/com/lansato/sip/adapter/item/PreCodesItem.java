package com.lansato.sip.adapter.item;

/**
 * A row of PreCodesEditerAdapter: a name and whether it is ticked.
 */
public class PreCodesItem {
    private String name;
    private boolean checked;

    public PreCodesItem(String name, boolean checked) {
        this.name = name;
        this.checked = checked;
    }

    public String getName() {
        return name;
    }

    public boolean isChecked() {
        return checked;
    }
}
