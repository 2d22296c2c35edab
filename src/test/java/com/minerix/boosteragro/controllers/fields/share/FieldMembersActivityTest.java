package com.minerix.boosteragro.controllers.fields.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;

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

import java.util.List;

import stubserver.StubServer;

public class FieldMembersActivityTest extends CropsMapsTestBase {

    private JSONObject member;

    /** The owner's field, shared with a new user as employee, who has accepted it. */
    private void fieldWithEmployee() throws Exception {
        signInWithField("Owner", "La Estancia");
        member = newUser("Worker");
        call("service/fields/share", new JSONObject().put("user_id", userId).put("field_id", fieldId).put("receivers",
                new JSONArray().put(new JSONObject().put("email", member.getString("email")).put("permissions", 1))));
        call("FieldApi/fields/confirm", new JSONObject().put("user_id", member.getString("user_id")).put("field_id", fieldId));
    }

    /** From the dashboard, the field card's menu, share item. */
    private FieldMembersActivity openMembers() {
        DashboardActivity dashboard = openDashboard();
        click(dashboard.findViewById(R.id.FC_options_menu));
        chooseItem(0);
        FieldMembersActivity activity = Robolectric.buildActivity(FieldMembersActivity.class, nextStartedActivity(dashboard)).setup().get();
        waitFor(() -> rows(activity).getChildCount() > 0 && !latestDialog().isShowing());
        return activity;
    }

    private static RecyclerView rows(FieldMembersActivity activity) {
        return activity.findViewById(R.id.recycler_view_field_members);
    }

    private static View page(FieldMembersActivity activity, Class<?> fragment) {
        for (androidx.fragment.app.Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (fragment.isInstance(f)) return f.getView();
        }
        throw new AssertionError("no " + fragment);
    }

    private static int visibleButtons(View row) {
        return (row.findViewById(R.id.btn_edit_member).getVisibility() == View.VISIBLE ? 1 : 0)
                + (row.findViewById(R.id.btn_delete_member).getVisibility() == View.VISIBLE ? 1 : 0);
    }

    private static void share(FieldMembersActivity activity, String email, int roleId) {
        View page = page(activity, ShareFieldFragment.class);
        ((EditText) page.findViewById(R.id.assign_member_edittext_email)).setText(email);
        if (roleId != 0) ((RadioButton) page.findViewById(roleId)).setChecked(true);
        click(page.findViewById(R.id.button_share_field));
    }

    @Test
    public void theAdminSeesTheMembersWithRolesAndButtonsForOthersOnly() throws Exception {
        fieldWithEmployee();
        FieldMembersActivity activity = openMembers();
        RecyclerView rows = rows(activity);

        assertEquals(2, rows.getChildCount());
        assertTrue(texts(rows.getChildAt(0)).contains(user.getString("email") + "|"));
        assertTrue(texts(rows.getChildAt(0)).contains("Administrator"));
        assertEquals(0, visibleButtons(rows.getChildAt(0)));
        assertTrue(texts(rows.getChildAt(1)).contains(member.getString("email") + "|"));
        assertTrue(texts(rows.getChildAt(1)).contains("Employee"));
        assertEquals(2, visibleButtons(rows.getChildAt(1)));
    }

    @Test
    public void anEmployeeSeesTheirOwnRowFirstNoButtonsAndNoAdminRoleToGive() throws Exception {
        fieldWithEmployee();
        userId = member.getString("user_id");
        signIn(member);
        FieldMembersActivity activity = openMembers();
        RecyclerView rows = rows(activity);

        assertTrue(texts(rows.getChildAt(0)).contains(member.getString("email") + "|"));
        assertEquals(0, visibleButtons(rows.getChildAt(0)) + visibleButtons(rows.getChildAt(1)));
        View share = page(activity, ShareFieldFragment.class);
        assertEquals(View.GONE, share.findViewById(R.id.assign_member_radiobutton_admin).getVisibility());
        assertEquals(View.VISIBLE, share.findViewById(R.id.assign_member_radiobutton_employee).getVisibility());
    }

    @Test
    public void sharingAddsTheMemberAndReturnsToTheList() throws Exception {
        signInWithField("Sharer", "Las Lomas");
        JSONObject guest = newUser("Guest");
        FieldMembersActivity activity = openMembers();
        ViewPager pager = activity.findViewById(R.id.container);

        click(page(activity, FieldMembersFragment.class).findViewById(R.id.button_share_field));
        assertEquals(1, pager.getCurrentItem());
        share(activity, guest.getString("email"), R.id.assign_member_radiobutton_consultant);
        waitFor(() -> dialogTexts().contains(activity.getString(R.string.member_successfully_added)));
        press(DialogInterface.BUTTON_POSITIVE);

        assertEquals(0, pager.getCurrentItem());
        JSONArray invited = call("AgroApi/fields/get", new JSONObject().put("user_id", guest.getString("user_id")))
                .getJSONArray("new_shared_fields");
        assertEquals(fieldId, invited.getJSONObject(0).getString("field_id"));
        assertEquals(0, invited.getJSONObject(0).getInt("permissions"));
    }

    @Test
    public void theShareFormChecksItsInputAndTheServersAnswers() throws Exception {
        fieldWithEmployee();
        FieldMembersActivity activity = openMembers();
        click(page(activity, FieldMembersFragment.class).findViewById(R.id.button_share_field));

        share(activity, "someone@cropsmaps.test", 0);
        assertTrue(dialogTexts().contains(activity.getString(R.string.no_role_selected_message)));
        press(DialogInterface.BUTTON_POSITIVE);
        share(activity, "", R.id.assign_member_radiobutton_employee);
        assertTrue(dialogTexts().contains(activity.getString(R.string.incorrect_email_format_message)));
        press(DialogInterface.BUTTON_POSITIVE);

        share(activity, member.getString("email"), R.id.assign_member_radiobutton_employee);
        waitFor(() -> dialogTexts().contains(activity.getString(R.string.user_already_member_message)));
        press(DialogInterface.BUTTON_POSITIVE);

        share(activity, "nobody@cropsmaps.test", R.id.assign_member_radiobutton_employee);
        waitFor(() -> dialogTexts().contains(activity.getString(R.string.user_not_in_db)));
        press(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> invitations().contains("nobody@cropsmaps.test Owner Tester"));
    }

    @Test
    public void anEditedRoleShowsInTheListOnReturn() throws Exception {
        fieldWithEmployee();
        FieldMembersActivity activity = openMembers();

        click(rows(activity).getChildAt(1).findViewById(R.id.btn_edit_member));
        Intent intent = shadowOf(activity).peekNextStartedActivityForResult().intent;
        EditMemberRoleActivity edit = Robolectric.buildActivity(EditMemberRoleActivity.class, intent).setup().get();
        assertTrue(((RadioButton) edit.findViewById(R.id.assign_member_radiobutton_employee)).isChecked());
        ((RadioButton) edit.findViewById(R.id.assign_member_radiobutton_consultant)).setChecked(true);
        click(edit.findViewById(R.id.btn_save_changes));
        waitFor(() -> dialogTexts().contains(edit.getString(R.string.member_updated)));
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(edit.isFinishing());

        shadowOf(activity).receiveResult(intent, shadowOf(edit).getResultCode(), null);
        waitFor(() -> texts(rows(activity)).contains("Consultant"));
        assertFalse(texts(rows(activity)).contains("Employee"));
    }

    @Test
    public void aDeletedMemberLeavesTheList() throws Exception {
        fieldWithEmployee();
        FieldMembersActivity activity = openMembers();

        click(rows(activity).getChildAt(1).findViewById(R.id.btn_delete_member));
        press(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> rows(activity).getChildCount() == 1);

        assertFalse(texts(rows(activity)).contains(member.getString("email")));
        assertEquals(1, call("AgroApi/fields/members/get", new JSONObject().put("field_id", fieldId))
                .getJSONArray("field_members").length());
    }

    /** The invitations the server has sent, as "email first last". */
    @SuppressWarnings("unchecked")
    private static String invitations() {
        try {
            java.lang.reflect.Field apiField = StubServer.class.getDeclaredField("api");
            apiField.setAccessible(true);
            Object api = apiField.get(SERVER);
            java.lang.reflect.Field listField = api.getClass().getDeclaredField("invitations");
            listField.setAccessible(true);
            StringBuilder out = new StringBuilder();
            for (JSONObject i : (List<JSONObject>) listField.get(api)) {
                out.append(i.getString("email")).append(' ').append(i.getString("sender_first_name")).append(' ')
                        .append(i.getString("sender_last_name")).append('\n');
            }
            return out.toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
