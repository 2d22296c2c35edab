/*
 * Keeps fields by member count: OWN keeps those with exactly one member, SHARED those with more
 * than one, BOTH keeps every field, and any other value keeps none.
 */
package com.minerix.boosteragro.controllers.dashboard.searchFilters;

import com.minerix.boosteragro.models.field.Field;

public class FieldsFilterByProperty extends FieldsFilter
{
    public static final int OWN = 0;
    public static final int SHARED = 1;
    public static final int BOTH = 2;

    private int mValue = BOTH;

    public FieldsFilterByProperty(int value)
    {
        super();
        mValue = value;
    }

    @Override
    protected boolean isFiltered(Field field)
    {
        return mValue == BOTH || (mValue == SHARED && field.getMembers() > 1) || (mValue == OWN && field.getMembers() == 1);
    }
}
