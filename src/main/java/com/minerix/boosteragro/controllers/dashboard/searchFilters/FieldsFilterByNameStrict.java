/*
 * Keeps a field when its name contains the whole search text, ignoring case; empty text keeps
 * every field.
 */
package com.minerix.boosteragro.controllers.dashboard.searchFilters;

import com.minerix.boosteragro.models.field.Field;

public class FieldsFilterByNameStrict extends FieldsFilterByName
{
    @Override
    protected boolean isFiltered(Field field)
    {
        return field.getName().toLowerCase().contains(mValue.toString().toLowerCase());
    }
}
