/*
 * Robolectric tests of the field members screen, run against a stub server. Each test first builds
 * server state with fieldWithEmployee, where an owner shares a field with a second user at
 * permissions 1 and that user confirms it. openMembers then goes from the dashboard's field card
 * menu into FieldMembersActivity and waits for the list to load. The member, controller, activity
 * and rows fields are filled by these two helpers and read by every assertion, so openMembers must
 * run before row, page or share. Server-side effects are checked either through plain API posts
 * or, for sent invitations, through reflection into the stub server.
 */
package com.minerix.boosteragro.controllers.fields.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.minerix.boosteragro.R;
import com.minerix.boosteragro.controllers.CropsMapsTestBase;
import com.minerix.boosteragro.controllers.dashboard.DashboardActivity;
import com.minerix.boosteragro.controllers.fields.share.pages.FieldMembersFragment;
import com.minerix.boosteragro.controllers.fields.share.pages.ShareFieldFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import stubserver.StubServer;

public class FieldMembersActivityTest extends CropsMapsTestBase {
    /**
     * The second user's registration JSON; fieldWithEmployee sets it and the tests read its email
     * and user_id.
     */
    private JSONObject member;
    /**
     * Kept so a test can recreate the activity, as the rotation test does.
     */
    private ActivityController<FieldMembersActivity> controller;
    private FieldMembersActivity activity;
    private RecyclerView rows;

    /** The owner's field, shared with a new user as employee, who has accepted it. */
    private void fieldWithEmployee() throws Exception {
        // This sign-in leaves userId and fieldId set, and the share request below reads both.
        signInWithField("Owner", "La Estancia");
        member = registerUser("Worker");
        // Permissions 1 is the level the tests later see as the Employee role; the consultant
        // share further down comes back as 0.
        post("service/fields/share", new JSONObject().put("user_id", userId).put("field_id", fieldId).put("receivers",
                new JSONArray().put(new JSONObject().put("email", member.getString("email")).put("permissions", 1))));
        // The confirm is sent as the member, so the field counts as accepted by them and not only
        // offered.
        post("FieldApi/fields/confirm", new JSONObject().put("user_id", member.getString("user_id")).put("field_id", fieldId));
    }

    /** From the dashboard, the field card's menu, share item. */
    private void openMembers() {
        DashboardActivity dashboard = openDashboard();
        click(dashboard.findViewById(R.id.FC_options_menu));
        // Item 0 of the card menu is the share entry.
        chooseItem(0);
        // Robolectric does not launch the next activity itself, so the intent the dashboard
        // started is replayed into a new controller and taken through setup.
        controller = Robolectric.buildActivity(FieldMembersActivity.class, nextStartedActivity(dashboard)).setup();
        activity = controller.get();
        rows = activity.findViewById(R.id.recycler_view_field_members);
        // Rows arrive after a server call behind a dialog, so assertions made before both
        // conditions hold would see an empty or still-loading list.
        waitFor(() -> rows.getChildCount() > 0 && !latestDialog().isShowing());
    }

    private View page(Class<?> fragment) {
        // Returns the view of the first attached fragment of that class, and fails with the class
        // name when no fragment matches.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) if (fragment.isInstance(f)) return f.getView();
        throw new AssertionError(fragment);
    }

    /** The row's texts, then E and D for its visible edit and delete buttons. */
    private String row(int index) {
        View row = rows.getChildAt(index);
        // For example, an employee row whose texts end in "|w@x|Employee|" and that shows both
        // buttons yields "...|w@x|Employee|ED"; an admin row with no buttons ends at
        // "|Administrator|".
        return texts(row) + (row.findViewById(R.id.btn_edit_member).getVisibility() == View.VISIBLE ? "E" : "")
                + (row.findViewById(R.id.btn_delete_member).getVisibility() == View.VISIBLE ? "D" : "");
    }

    private void share(String email, int roleId) {
        ((EditText) page(ShareFieldFragment.class).findViewById(R.id.assign_member_edittext_email)).setText(email);
        // A roleId of 0 leaves every role unchecked, which is how the no-role message is reached.
        if (roleId != 0) ((RadioButton) page(ShareFieldFragment.class).findViewById(roleId)).setChecked(true);
        click(page(ShareFieldFragment.class).findViewById(R.id.button_share_field));
    }

    @Test
    public void theAdminSeesRolesAndButtonsForOthersAndAnEditedRoleShowsOnReturn() throws Exception {
        fieldWithEmployee();
        openMembers();
        assertEquals(2, rows.getChildCount());
        // The regex ends right after the role, so a trailing E or D would fail it: the admin gets
        // no buttons on their own row.
        assertTrue(row(0), row(0).matches(".*\\|" + user.getString("email") + "\\|Administrator\\|"));
        assertTrue(row(1), row(1).matches(".*\\|" + member.getString("email") + "\\|Employee\\|ED"));

        click(rows.getChildAt(1).findViewById(R.id.btn_edit_member));
        // The edit button starts EditMemberRoleActivity for a result; the test takes that intent
        // and builds the activity itself.
        Intent intent = shadowOf(activity).peekNextStartedActivityForResult().intent;
        EditMemberRoleActivity edit = Robolectric.buildActivity(EditMemberRoleActivity.class, intent).setup().get();
        assertTrue(((RadioButton) edit.findViewById(R.id.assign_member_radiobutton_employee)).isChecked());
        ((RadioButton) edit.findViewById(R.id.assign_member_radiobutton_consultant)).setChecked(true);
        click(edit.findViewById(R.id.btn_save_changes));
        waitFor(() -> dialogTexts().contains(edit.getString(R.string.member_updated)));
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(edit.isFinishing());
        // The edit screen's result code is handed back by hand, with no data, and the list must
        // then reload row 1 with the new role.
        shadowOf(activity).receiveResult(intent, shadowOf(edit).getResultCode(), null);
        waitFor(() -> row(1).contains("|Consultant|"));
    }

    @Test
    public void anEmployeeSeesTheirOwnRowFirstNoButtonsAndSharesWithoutTheAdminRole() throws Exception {
        fieldWithEmployee();
        JSONObject guest = registerUser("Guest");
        // From here, base-class calls act as the member, who then signs in and opens the same
        // field.
        userId = member.getString("user_id");
        signIn(member);
        openMembers();

        // The signed-in employee's own row comes first, ahead of the administrator.
        assertTrue(row(0), row(0).endsWith("|" + member.getString("email") + "|Employee|"));
        assertTrue(row(1), row(1).endsWith("|Administrator|"));
        assertEquals(View.GONE, page(ShareFieldFragment.class).findViewById(R.id.assign_member_radiobutton_admin).getVisibility());
        assertEquals(View.VISIBLE, page(ShareFieldFragment.class).findViewById(R.id.assign_member_radiobutton_employee).getVisibility());

        // The list page's share button switches the pager to the share form, where the admin role
        // stays hidden.
        click(page(FieldMembersFragment.class).findViewById(R.id.button_share_field));
        share(guest.getString("email"), R.id.assign_member_radiobutton_consultant);
        waitFor(() -> dialogTexts().contains(activity.getString(R.string.member_successfully_added)));
    }

    @Test
    public void theShareFormChecksItsInputAndTheServersAnswersThenSharesAndReturnsToTheList() throws Exception {
        fieldWithEmployee();
        JSONObject guest = registerUser("Guest");
        openMembers();
        ViewPager pager = activity.findViewById(R.id.container);
        click(page(FieldMembersFragment.class).findViewById(R.id.button_share_field));
        // Page 1 of the pager is the share form, and page 0 is the list.
        assertEquals(1, pager.getCurrentItem());

        share("someone@cropsmaps.test", 0);
        // Checked without waiting, so the missing role is caught locally before any request.
        assertTrue(dialogTexts().contains(activity.getString(R.string.no_role_selected_message)));
        press(DialogInterface.BUTTON_POSITIVE);
        share("", R.id.assign_member_radiobutton_employee);
        assertTrue(dialogTexts().contains(activity.getString(R.string.incorrect_email_format_message)));
        press(DialogInterface.BUTTON_POSITIVE);
        share(member.getString("email"), R.id.assign_member_radiobutton_employee);
        // A user who is already a member is refused by the server's answer, so the test waits for
        // this dialog.
        waitFor(() -> dialogTexts().contains(activity.getString(R.string.user_already_member_message)));
        press(DialogInterface.BUTTON_POSITIVE);
        share("nobody@cropsmaps.test", R.id.assign_member_radiobutton_employee);
        waitFor(() -> dialogTexts().contains(activity.getString(R.string.user_not_in_db)));
        press(DialogInterface.BUTTON_POSITIVE);
        // An unknown address leads to an invitation, and that invitation carries the sender's
        // first name.
        waitFor(() -> invitations().contains("nobody@cropsmaps.test"));
        assertTrue(invitations().contains("\"sender_first_name\":\"Owner\""));

        share(guest.getString("email"), R.id.assign_member_radiobutton_consultant);
        waitFor(() -> dialogTexts().contains(activity.getString(R.string.member_successfully_added)));
        press(DialogInterface.BUTTON_POSITIVE);
        // After the success dialog is dismissed, the pager goes back to the list.
        assertEquals(0, pager.getCurrentItem());
        JSONObject invited = post("AgroApi/fields/get", new JSONObject().put("user_id", guest.getString("user_id")))
                .getJSONArray("new_shared_fields").getJSONObject(0);
        assertEquals(fieldId, invited.getString("field_id"));
        // The consultant radio button maps to permissions 0 on the server.
        assertEquals(0, invited.getInt("permissions"));
    }

    @Test
    public void afterARotationOnTheShareFormBackReturnsToTheListAndTheFormOpensAgainEmpty() throws Exception {
        fieldWithEmployee();
        openMembers();
        click(page(FieldMembersFragment.class).findViewById(R.id.button_share_field));
        ((EditText) page(ShareFieldFragment.class).findViewById(R.id.assign_member_edittext_email)).setText("a@cropsmaps.test");
        // After recreate, the field and the pager must be looked up again, and the pager is
        // expected to stay on the form.
        activity = controller.recreate().get();
        ViewPager pager = activity.findViewById(R.id.container);
        assertEquals(1, pager.getCurrentItem());

        // Back on the form returns the pager to the list and does not finish the activity;
        // reopening the form then shows an empty email.
        activity.onBackPressed();
        idle(0);
        assertEquals(0, pager.getCurrentItem());
        click(page(FieldMembersFragment.class).findViewById(R.id.button_share_field));
        assertEquals(1, pager.getCurrentItem());
        assertEquals("", ((EditText) page(ShareFieldFragment.class).findViewById(R.id.assign_member_edittext_email)).getText().toString());
    }

    @Test
    public void aDeletedMemberLeavesTheList() throws Exception {
        fieldWithEmployee();
        openMembers();
        click(rows.getChildAt(1).findViewById(R.id.btn_delete_member));
        press(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> rows.getChildCount() == 1);

        assertFalse(texts(rows).contains(member.getString("email")));
        // The deletion is checked on the server too: only one member is left there.
        assertEquals(1, post("AgroApi/fields/members/get", new JSONObject().put("field_id", fieldId)).getJSONArray("field_members").length());
    }

    /** The invitations the server has sent (it has no endpoint that lists them). */
    private static String invitations() {
        try {
            java.lang.reflect.Field api = StubServer.class.getDeclaredField("api");
            api.setAccessible(true);
            java.lang.reflect.Field list = api.getType().getDeclaredField("invitations");
            list.setAccessible(true);
            return String.valueOf(list.get(api.get(SERVER)));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
