/*
 * Each test plays the user by calling the MIDlet's commandAction with the command and screen a
 * user would trigger. It then checks which screen is current, the strings in the checklist
 * ChoiceGroup and the records in the "CheckitData" store. add, config and pick stand for user
 * steps, and items and records read the state back sorted so assertions ignore order. shows and
 * ends poll for about five seconds, so a screen switch or exit that lands after commandAction
 * returns still passes, while one that never comes fails.
 */
package Checkit;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** Runs Checkit in MicroEmulator's headless mode, with a fresh memory record store for each test. */
public class CheckitTest {
    private Checkit_2 app;

    @Before
    public void start() {
        // Set before the emulator starts so AWT runs without a display.
        System.setProperty("java.awt.headless", "true");
        // MIDletBridge then returns the instance this launch created, which every helper uses
        // through the app field.
        Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "Checkit.Checkit_2"});
        app = (Checkit_2) MIDletBridge.getCurrentMIDlet();
        shows(app.get_Principal());
    }

    @Test
    public void startShowsTheChecklistOfTheStore() throws Exception {
        assertEquals(0, app.get_ChecklistchoiceGroup().size());
        // Opening with false throws if the store does not exist, so this also checks that starting
        // the app created it.
        RecordStore rs = RecordStore.openRecordStore("CheckitData", false);
        rs.addRecord("Milk".getBytes(), 0, 4);
        rs.addRecord("Rice".getBytes(), 0, 4);
        MIDletAccess host = MIDletBridge.getMIDletAccess(app);
        // Pausing and starting again makes the app build its list anew, and the assertion below
        // expects the two records written straight to the store to appear.
        host.pauseApp();
        host.startApp();
        shows(app.get_Principal());
        assertEquals(Arrays.asList("Milk", "Rice"), items(app.get_ChecklistchoiceGroup()));
    }

    @Test
    public void addStoresTheTextAndBackStoresNothing() throws Exception {
        add("Milk");
        shows(app.get_Principal());
        assertEquals(Arrays.asList("Milk"), records());
        assertEquals(Arrays.asList("Milk"), items(app.get_ChecklistchoiceGroup()));

        app.commandAction(app.get_addItemCommand(), app.get_Principal());
        app.get_AddtextBox().setString("Rice");
        // Back must discard the typed text: the box is cleared to "" and only Milk stays stored.
        app.commandAction(app.get_addBackCommand(), app.get_AddtextBox());
        shows(app.get_Principal());
        assertEquals("", app.get_AddtextBox().getString());
        assertEquals(Arrays.asList("Milk"), records());

        // Entry 3 of the Config list opens the same add text box as the add command.
        config(3);
        shows(app.get_AddtextBox());
    }

    @Test
    public void renameReplacesThePickedRecord() throws Exception {
        add("Milk");
        add("Rice");
        config(1);
        shows(app.get_Renomear());
        app.commandAction(app.get_renamePickBackCommand(), app.get_Renomear());
        shows(app.get_Config());

        config(1);
        pick(app.get_RenamechoiceGroup(), "Rice");
        app.commandAction(app.get_renamePickOkCommand(), app.get_Renomear());
        shows(app.get_RenametextBox());
        // Back from the text box returns to the picker, and the OK below reopens the text box for
        // the same pick.
        app.commandAction(app.get_renameBackCommand(), app.get_RenametextBox());
        shows(app.get_Renomear());

        app.commandAction(app.get_renamePickOkCommand(), app.get_Renomear());
        app.get_RenametextBox().setString("Brown rice");
        app.commandAction(app.get_renameOkCommand(), app.get_RenametextBox());
        shows(app.get_Principal());
        // Rice is replaced by the new text rather than kept beside it.
        assertEquals(Arrays.asList("Brown rice", "Milk"), records());
        assertEquals(Arrays.asList("Brown rice", "Milk"), items(app.get_ChecklistchoiceGroup()));
    }

    @Test
    public void removeDeletesThePickedRecordAndDoesNothingWithNoItems() throws Exception {
        config(2);
        shows(app.get_Remover());
        app.commandAction(app.get_removeCommand(), app.get_Remover());
        // A fixed wait gives a late screen switch time to happen before asserting it did not.
        Thread.sleep(200);
        assertSame(app.get_Remover(), app.getDisplay().getCurrent());
        app.commandAction(app.get_removeCancelCommand(), app.get_Remover());
        shows(app.get_Config());

        add("Milk");
        add("Rice");
        config(2);
        pick(app.get_RemovechoiceGroup(), "Milk");
        app.commandAction(app.get_removeCommand(), app.get_Remover());
        shows(app.get_Principal());
        assertEquals(Arrays.asList("Rice"), records());
        assertEquals(Arrays.asList("Rice"), items(app.get_ChecklistchoiceGroup()));
    }

    @Test
    public void sairDeletesTheCheckedItemsAndEnds() throws Exception {
        add("Milk");
        add("Rice");
        add("Eggs");
        pick(app.get_ChecklistchoiceGroup(), "Milk");
        pick(app.get_ChecklistchoiceGroup(), "Eggs");
        // Entry 0 ends the MIDlet and deletes the checked Milk and Eggs on the way out.
        config(0);
        ends();
        assertEquals(Arrays.asList("Rice"), records());
    }

    @Test
    public void configCancelReturnsToTheChecklist() {
        app.commandAction(app.get_configCommand(), app.get_Principal());
        shows(app.get_Config());
        app.commandAction(app.get_configCancelCommand(), app.get_Config());
        shows(app.get_Principal());
    }

    @Test
    public void anEmptyItemDoesNotStopRemoveOrSair() throws Exception {
        add("Milk");
        // An empty text is stored as a zero-size record, which records() reads back as "".
        add("");
        config(2);
        pick(app.get_RemovechoiceGroup(), "Milk");
        app.commandAction(app.get_removeCommand(), app.get_Remover());
        assertEquals(Arrays.asList(""), records());

        pick(app.get_ChecklistchoiceGroup(), "");
        config(0);
        ends();
        assertEquals(Collections.emptyList(), records());
    }

    private void add(String text) {
        app.commandAction(app.get_addItemCommand(), app.get_Principal());
        app.get_AddtextBox().setString(text);
        app.commandAction(app.get_addOkCommand(), app.get_AddtextBox());
    }

    private void config(int index) {
        // Selecting an entry and then sending SELECT_COMMAND mimics choosing it on the device.
        app.get_Config().setSelectedIndex(index, true);
        app.commandAction(List.SELECT_COMMAND, app.get_Config());
    }

    /**
     * Selects the first entry whose text matches exactly, so two picks on the multiple-choice
     * checklist leave both checked; a text not listed fails the test.
     */
    private static void pick(ChoiceGroup group, String text) {
        for (int i = 0; i < group.size(); i++) {
            if (group.getString(i).equals(text)) {
                group.setSelectedIndex(i, true);
                return;
            }
        }
        fail(text + " is not listed");
    }

    private static java.util.List<String> items(ChoiceGroup group) {
        java.util.List<String> texts = new ArrayList<String>();
        for (int i = 0; i < group.size(); i++) {
            texts.add(group.getString(i));
        }
        Collections.sort(texts);
        return texts;
    }

    private static java.util.List<String> records() throws Exception {
        java.util.List<String> texts = new ArrayList<String>();
        RecordStore rs = RecordStore.openRecordStore("CheckitData", false);
        RecordEnumeration re = rs.enumerateRecords(null, null, false);
        while (re.hasNextElement()) {
            int id = re.nextRecordId();
            // getRecord returns null for a record with no data, so size 0 maps to "" instead of
            // failing in the String constructor.
            texts.add(rs.getRecordSize(id) == 0 ? "" : new String(rs.getRecord(id)));
        }
        // The enumeration has no comparator, so its order is unspecified and the texts are sorted
        // before comparison.
        Collections.sort(texts);
        return texts;
    }

    private void shows(Displayable screen) {
        // Up to 100 tries of 50 ms each, about five seconds, before assertSame reports the screen
        // that is current.
        for (int i = 0; i < 100 && app.getDisplay().getCurrent() != screen; i++) {
            sleep();
        }
        assertSame(screen, app.getDisplay().getCurrent());
    }

    private void ends() {
        // A null context is treated as the MIDlet having been destroyed.
        for (int i = 0; i < 100 && MIDletBridge.getMIDletContext(app) != null; i++) {
            sleep();
        }
        assertNull("the MIDlet still runs", MIDletBridge.getMIDletContext(app));
    }

    private static void sleep() {
        try {
            Thread.sleep(50);
        } catch (InterruptedException e) {
            // Rethrown unchecked so the helpers need no throws clause and an interrupt still fails
            // the test.
            throw new RuntimeException(e);
        }
    }
}
