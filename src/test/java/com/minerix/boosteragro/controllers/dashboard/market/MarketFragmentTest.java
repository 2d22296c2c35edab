/*
 * Tests of the dashboard's market tab. Before each test, a new user is registered and signed in,
 * and the tab is opened until its three labor cards appear. Each test then taps a card. For a
 * labor that takes orders, a confirm dialog appears: cancelling starts nothing, and accepting
 * records an order on the server and opens a WhatsApp chat with the labor's agent, even when the
 * server is down. The labor that has a web page opens it in a custom tab and records no order.
 */
package com.minerix.boosteragro.controllers.dashboard.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.minerix.boosteragro.R;
import com.minerix.boosteragro.controllers.AccountJobsTestBase;
import com.minerix.boosteragro.controllers.dashboard.DashboardActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

public class MarketFragmentTest extends AccountJobsTestBase {

    /**
     * These fields are set again by openMarket before every test.
     */
    private String userId;
    private DashboardActivity dashboard;
    private RecyclerView labors;

    @Before
    public void openMarket() throws Exception {
        JSONObject user = registerUser("Mara");
        userId = user.getString("user_id");
        signIn(user);
        dashboard = openDashboard(userId);
        dashboard.findViewById(R.id.market).performClick();
        labors = dashboard.findViewById(R.id.MF_labors_list);
        // Waits for exactly three cards, the number of labors the stub server serves.
        waitFor(() -> labors.getChildCount() == 3);
    }

    @Test
    public void marketShowsTheOrdersSetupAndTheLaborsAsCards() {
        assertEquals("Order a labor", ((TextView) dashboard.findViewById(R.id.MF_title)).getText().toString());
        assertEquals("Trusted contractors near your fields", ((TextView) dashboard.findViewById(R.id.MF_subtitle)).getText().toString());
        // The card's title and description, each followed by the separator that texts appends.
        assertEquals("Spraying|Ground spraying of your lots by a contractor.|", texts(labors.getChildAt(0)));
        assertEquals("Planting|Planting with precision seeders.|", texts(labors.getChildAt(1)));
        assertEquals("Harvest|Harvest service with yield monitor.|", texts(labors.getChildAt(2)));
    }

    @Test
    public void orderingALaborAsksRecordsTheOrderAndOpensWhatsAppToItsAgent() throws Exception {
        // The order count before the tap, so the test can check that exactly one record is added.
        int orders = serverRecords("orders").size();
        tap(labors.getChildAt(0));
        Dialog confirm = latestDialog();
        assertTrue(dialogTexts(confirm).startsWith("Spraying|Your order was sent. An agent will contact you soon.|"));
        // Cancelling the confirm dialog opens no chat.
        press(confirm, DialogInterface.BUTTON_NEGATIVE);
        assertNull(shadowOf(dashboard).peekNextStartedActivity());

        tap(labors.getChildAt(0));
        press(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        Intent whatsApp = waitForStartedActivity(dashboard);
        assertEquals("https://api.whatsapp.com/send?phone=+5491100000101&text=Hello, I would like to order a spraying.",
                whatsApp.getData().toString());
        // The new record is appended, so it sits at the index equal to the old count.
        assertEquals(orders + 1, serverRecords("orders").size());
        JSONObject order = serverRecords("orders").get(orders);
        assertEquals(userId, order.getString("user_id"));
        assertEquals("101", order.getString("labor_code"));
    }

    @Test
    public void aFailedOrderStillOpensWhatsApp() throws Exception {
        tap(labors.getChildAt(1));
        // With the server stopped, recording the order fails, but the chat intent is still
        // started.
        withServerStopped(() -> {
            press(latestDialog(), DialogInterface.BUTTON_POSITIVE);
            Intent whatsApp = waitForStartedActivity(dashboard);
            assertEquals("https://api.whatsapp.com/send?phone=+5491100000102&text=Hello, I would like to order a planting.",
                    whatsApp.getData().toString());
        });
    }

    @Test
    public void aLaborWithAWebPageOpensItInACustomTab() throws Exception {
        int orders = serverRecords("orders").size();
        tap(labors.getChildAt(2));
        assertCustomTab(nextStartedActivity(dashboard), "https://contractors.example/harvest");
        // Opening the web page records no order.
        assertEquals(orders, serverRecords("orders").size());
    }
}
