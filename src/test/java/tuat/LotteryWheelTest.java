/*
 * Drives the lottery screen, XoSoUI, and the wheel screen, VongQuayUI, against the server after a
 * login. lottery logs in, waits for the lottery's menu index and the client flags, opens the
 * lottery, then waits for a period with more than a second left so that a test's bets still count.
 * tab finds a tab id by the count of numbers its tickets take. Each test picks numbers, bets,
 * switches tabs or buys wheel points, then waits for the screen's loaded fields to show the
 * server's reply.
 */
package tuat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.LocalTime;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import game.GameCanvas;
import game.MainScreen;
import game.Play;
import game.Texts;

class LotteryWheelTest {
    static XoSoUI lottery(String name) throws Exception {
        Play.login(name);
        Play.until(() -> XoSoUI.menuIndex >= 0 && StatB2.clientFlags == 1);
        // The assert requires menu to return true for the lottery's index before the screen
        // instance is read.
        assertTrue(XoSoUI.menu(0, XoSoUI.menuIndex));
        XoSoUI ui = XoSoUI.inst;
        // A period open for a second more, so that a bet reaches it.
        Play.until(() -> ui.loaded && ui.open && LocalTime.parse(ui.close).isAfter(LocalTime.now().plusSeconds(1)));
        assertEquals(ui, GameCanvas.currentScreen);
        return ui;
    }

    // Each test logs in on a new connection and the old one stays: its player leaves the lottery for the wheel,
    // which tells the stand-in to push the lottery to it no more.
    @AfterEach
    void leave() {
        VongQuayUI.open();
    }

    // The id of the tab whose tickets take k numbers (0: the result tab).
    static int tab(XoSoUI ui, int k) {
        // Scans all nModes tabs and keeps the id of the last one whose tickets take k numbers; -1
        // if none does.
        int tab = -1;
        for (int i = 0; i < ui.nModes; i++) {
            if (ui.mK[i] == k) {
                tab = ui.mId[i];
            }
        }
        return tab;
    }

    @Test
    void aBetBecomesATicketAndCostsItsPointsOnTheMainScreenToo() throws Exception {
        XoSoUI ui = lottery("lotto");
        long coins = ui.xu;
        ui.bet();
        assertEquals("Chạm vào các số muốn đặt trước.", ui.msg, "betting with nothing picked is a note, not a message");
        ui.tapNum(7);
        ui.setPts(2);
        // xsSeq is read before the bet is sent, so the wait below can tell a newer server update.
        int seen = StatB2.xsSeq;
        ui.leftCommand.action.perform();
        Play.until(() -> StatB2.xsSeq != seen && ui.loaded && ui.tickets.contains("07: 2"));
        Play.frame();
        // The cost is 2 points times the per-point price of the current tab, mPoint at
        // modeIdx(cur).
        assertEquals(coins - 2 * ui.mPoint[ui.modeIdx(ui.cur)], ui.xu);
        assertEquals(0, ui.picked(), "the server's \"Đã đặt\" clears the picks");
        // The right command goes back to the main screen, whose table cell at row 3, column 1
        // shows the same coins with the currency text.
        ui.rightCommand.action.perform();
        Play.until(() -> GameCanvas.currentScreen == MainScreen.instance
                && Play.mainTable()[3][1].equals(ui.xu + Texts.currency()));
    }

    @Test
    void aClosingPeriodReachesTheOpenScreenClosedThenDrawnLiveThenWithItsTicketsMarked() throws Exception {
        XoSoUI ui = lottery("watcher");
        // The betting tab's id, kept to come back to it.
        int bets = ui.cur;
        ui.tapNum(7);
        ui.setPts(1);
        ui.bet();
        Play.until(() -> ui.tickets.contains("07: 1"));
        ui.switchMode(tab(ui, 0));
        // On the result tab the wait covers a whole cycle: results loaded, the period closing,
        // then the live draw starting with group 0 still empty.
        Play.until(() -> ui.resLoaded && !ui.resLive);
        Play.until(() -> !ui.open);
        assertTrue(ui.resultView(), "the closed period stays on the result tab");
        Play.until(() -> ui.resLive);
        assertEquals(0, ui.resNums[0].length, "the first group comes out last");
        ui.switchMode(bets);
        // Back on the betting tab, betSt for number 7 turns nonzero once the ticket is settled,
        // and its text then holds one of the two outcome words.
        Play.until(() -> ui.betSt[7] != 0);
        assertTrue(ui.tickets.contains("trúng") || ui.tickets.contains("trượt"), ui.tickets);
    }

    @Test
    void resultsLoadAndStepToOlderDraws() throws Exception {
        XoSoUI ui = lottery("results");
        ui.switchMode(tab(ui, 0));
        Play.until(() -> ui.resLoaded && ui.resGroups > 0);
        Play.until(() -> ui.resOlder);
        // Key 4 held in the input array steps one draw back; resBack then reads 1, and a newer
        // draw can be reached.
        GameCanvas.inputKey[4] = true;
        Play.until(() -> ui.resLoaded && ui.resBack == 1);
        assertTrue(ui.resNewer);
    }

    @Test
    void pointsBoughtOnTheWheelWinItsSpin() throws Exception {
        Play.login("wheel");
        VongQuayUI.open();
        VongQuayUI ui = VongQuayUI.inst;
        // Waits for left() to reach at least 2 before buying 3 points.
        Play.until(() -> ui.loaded && ui.open && ui.left() >= 2);
        int spin = ui.spinId;
        ui.setBuy(3);
        ui.leftCommand.action.perform();
        Play.until(() -> ui.mine == 3);
        // After the purchase the next spin must start animating, with one spin and the buyer at
        // winner index 0.
        Play.until(() -> ui.spinId != spin && ui.animating());
        assertTrue(ui.text.contains("wheel"), ui.text);
        assertEquals(ui.spinCount, 1);
        assertEquals(ui.winner, 0);
    }

    @Test
    void picksFollowTheModesRulesAndAmountsStayInRange() throws Exception {
        XoSoUI ui = lottery("picker");
        int single = ui.cur;
        ui.tapNum(5);
        ui.setPts(12000);
        assertEquals(9999, ui.sp[5], "a stake is clamped to 9999");
        ui.tapNum(6);
        ui.tapNum(5);
        assertEquals(9999, ui.pts, "a tap on another picked number moves the focus and loads its points");
        ui.tapNum(5);
        assertEquals(1, ui.picked(), "a second tap on the focused number drops it");
        ui.switchMode(tab(ui, 2));
        ui.tapNum(1);
        ui.tapNum(2);
        ui.tapNum(3);
        assertEquals(2, ui.picked(), "a two-number ticket takes no third number");
        // The ticket holds no points yet, so bet stops with a note.
        ui.bet();
        assertEquals("Vé đang 0 điểm, hãy tăng điểm trước.", ui.msg);
        ui.switchMode(single);
        // Switching back reloads the single-number tab.
        Play.until(() -> ui.curLoaded && ui.cur == single);
    }
}
