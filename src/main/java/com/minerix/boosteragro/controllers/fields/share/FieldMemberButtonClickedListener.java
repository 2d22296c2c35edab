/*
 * Callbacks a member row fires when its edit or delete button is clicked, passing that row's
 * member.
 */
package com.minerix.boosteragro.controllers.fields.share;

import com.minerix.boosteragro.models.field.share.FieldMember;

public interface FieldMemberButtonClickedListener {

    void onEditClicked(FieldMember model);

    void onDeleteClicked(FieldMember model);
}
