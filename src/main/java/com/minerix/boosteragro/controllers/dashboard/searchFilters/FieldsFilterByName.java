/*
 * Base for filters that match on a field's name, holding the search text that subclasses compare
 * against; it starts empty.
 */
package com.minerix.boosteragro.controllers.dashboard.searchFilters;

public abstract class FieldsFilterByName extends FieldsFilter
{

    protected CharSequence mValue = "";

    public FieldsFilterByName()
    {
        super();
    }

    public void setValue(CharSequence value)
    {
        mValue = value;
    }

    public CharSequence getValue()
    {
        return mValue;
    }
}
