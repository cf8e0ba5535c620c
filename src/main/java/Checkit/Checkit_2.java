/*
 * Runs a checklist MIDlet that keeps each item's text as one record in the record store
 * "CheckitData" and shows the items as check boxes on the main form. commandAction routes every
 * command by comparing the source screen and the command against the lazily built fields, moving
 * between the main form, the add and rename text boxes, the config list and the remove and rename
 * pickers. Add, rename and remove write to the store and then call ReloadChecks, which rebuilds
 * the main list from a fresh enumeration. Rename and remove find their record by matching its
 * text, not by its position. On exit, destroyApp deletes one record for each item checked at that
 * moment and then closes the store.
 */
package Checkit;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

public class Checkit_2 extends MIDlet implements CommandListener {
    private Command exitCommand;
    private Form Principal;
    private Command addItemCommand;
    private Command okCommand1;
    private ChoiceGroup ChecklistchoiceGroup;
    private Command configCommand;
    private List Config;
    private TextBox AddtextBox;
    private Command addOkCommand;
    private Command addBackCommand;
    private Form Remover;
    private Command removeCommand;
    private Command removeCancelCommand;
    private ChoiceGroup RemovechoiceGroup;
    private Command configCancelCommand;
    private Form Renomear;
    private ChoiceGroup RenamechoiceGroup;
    private TextBox RenametextBox;
    private Command renamePickBackCommand;
    private Command renamePickOkCommand;
    private Command renameOkCommand;
    private Command renameBackCommand;
    /**
     * The one store shared by every screen; it stays null until startApp opens it, and destroyApp
     * closes it.
     */
    private RecordStore rs = null;
    
    
    /**
     * Empties ChecklistchoiceGroup and refills it with one entry per record, decoding the bytes
     * with the platform default encoding. Inserted entries start unchecked, so any check marks
     * made before the call are lost. A store error is printed and leaves the list filled only up
     * to that point.
     */
    public void ReloadChecks()
	{
	    
	    try
	    {
	    	// Deleting index 0 repeatedly shifts the rest down, so the loop ends once size()
	    	// reaches zero.
	    	while(get_ChecklistchoiceGroup().size() != 0)
	    	{
	    		get_ChecklistchoiceGroup().delete(0);
	    	}
	    	// With a null comparator the item order follows the enumeration, not insertion time,
	    	// so positions in ChecklistchoiceGroup do not map to record IDs.
	    	RecordEnumeration re = rs.enumerateRecords(null, null, false);
	    	while(re.hasNextElement())
	    	{
	    		byte[] record = re.nextRecord();	    		    		
	    		// Inserting at size() appends, which keeps the entries in enumeration order.
	    		get_ChecklistchoiceGroup().insert(get_ChecklistchoiceGroup().size(), new String(record, 0, record.length), null);
	    	}
	    	
	    } catch (InvalidRecordIDException e) {
	      e.printStackTrace();
	    } catch (RecordStoreException e) {
	      e.printStackTrace();
	    }
	}
    
   
    protected void keyReleased(int keyCode) {
        System.out.println("command");
	}
    
    /**
     * Screens are told apart by reference against the fields. Each command is added to only one
     * screen, so a command is checked only inside the branch for its own screen.
     */
    public void commandAction(Command command, Displayable displayable) {
        if (displayable == Principal) {
            if (command == addItemCommand) {
                getDisplay().setCurrent(get_AddtextBox());
            } else if (command == configCommand) {
                getDisplay().setCurrent(get_Config());
            }
        } else if (displayable == AddtextBox) {
            if (command == addBackCommand) {
                // Clearing on Back means the next add starts with an empty box.
                get_AddtextBox().setString("");
            	getDisplay().setCurrent(get_Principal());
            } else if (command == addOkCommand) {
                // The store is written after the switch back to the main form, and ReloadChecks
                // then shows the new item there.
                getDisplay().setCurrent(get_Principal());
                try {
                    // getBytes uses the platform default encoding, which matches the new String
                    // calls that read records back. An empty box is stored as a zero-length
                    // record.
                    byte[] data = get_AddtextBox().getString().getBytes();
                    rs.addRecord(data, 0, data.length);
                    // The text is cleared only when addRecord succeeds; if the store throws, the
                    // typed text stays in the box.
                    get_AddtextBox().setString("");
                } catch (RecordStoreNotOpenException e) {
                    e.printStackTrace();
                } catch (RecordStoreException e) {
                    e.printStackTrace();
                }
                ReloadChecks();
            }
        } else if (displayable == Config) {
            if (command == List.SELECT_COMMAND) {
                // Indexes follow the entry order in get_Config: 0 Sair, 1 Renomear, 2 Remover, 3
                // Adicionar.
                switch (get_Config().getSelectedIndex()) {
                    case 0:
                        exitMIDlet();
                        break;
                    case 1:
                    	try
                	    {
                    		// Refills the rename picker the same way ReloadChecks fills the main
                    		// list, so its strings match the record texts that are compared at
                    		// renameOkCommand.
                    		while(get_RenamechoiceGroup().size() != 0)
                        	{
                        		get_RenamechoiceGroup().delete(0);
                        	}
                    		RecordEnumeration re = rs.enumerateRecords(null, null, false);
                        	while(re.hasNextElement())
                        	{
                        		byte[] record = re.nextRecord();	    		    		
                        		get_RenamechoiceGroup().insert(get_RenamechoiceGroup().size(), new String(record, 0, record.length), null);
                        	}
                	    	
                	    } catch (InvalidRecordIDException e) {
                	      e.printStackTrace();
                	    } catch (RecordStoreException e) {
                	      e.printStackTrace();
                	    }
                            // Rebuilding the main list here also clears its check marks.
                            ReloadChecks();
                            getDisplay().setCurrent(get_Renomear());
                        break;
                    case 2:
                    	try
                	    {
                    		// Refills the remove picker from the store so its strings are the
                    		// current record texts that removeCommand compares against.
                    		while(get_RemovechoiceGroup().size() != 0)
                        	{
                        		get_RemovechoiceGroup().delete(0);
                        	}
                    		RecordEnumeration re = rs.enumerateRecords(null, null, false);
                        	while(re.hasNextElement())
                        	{
                        		byte[] record = re.nextRecord();	    		    		
                        		get_RemovechoiceGroup().insert(get_RemovechoiceGroup().size(), new String(record, 0, record.length), null);
                        	}
                	    	
                	    } catch (InvalidRecordIDException e) {
                	      e.printStackTrace();
                	    } catch (RecordStoreException e) {
                	      e.printStackTrace();
                	    }
                        ReloadChecks();
                        getDisplay().setCurrent(get_Remover());
                        break;
                    case 3:
                    	getDisplay().setCurrent(get_AddtextBox());
                        break;
                }
            } else if (command == configCancelCommand) {
                getDisplay().setCurrent(get_Principal());
                ReloadChecks();
            }
        } else if (displayable == Remover) {
            if (command == removeCommand) {
            	// getSelectedIndex is -1 when nothing is selected, as with an empty picker; in
            	// that case nothing happens and the Remover form stays on screen.
            	if(get_RemovechoiceGroup().getSelectedIndex() != -1)
            	{
    	    		try {      		
    	    			// The record is found by text, not by index. Example: records "milk" and
    	    			// "eggs" with "eggs" picked; the loop reads each record, deletes the one
    	    			// whose text is "eggs" and stops. With two "milk" records, only the first
    	    			// one the enumeration returns is deleted.
    	    			RecordEnumeration re = rs.enumerateRecords(null, null, false);    	    			
    					while(re.hasNextElement())
    					{
    						byte[] b;
    						int recordId = re.nextRecordId();
    						b = rs.getRecord(recordId);
    						if(b == null) b = new byte[0]; // a record with no data is the empty text
    						
    						if(new String(b, 0, b.length).equals(get_RemovechoiceGroup().getString(get_RemovechoiceGroup().getSelectedIndex())))
    						{
    							rs.deleteRecord(recordId);
    							break;
    						}
    					}
    				} catch (InvalidRecordIDException e) {
    					e.printStackTrace();
    				} catch (RecordStoreNotOpenException e) {
    					e.printStackTrace();
    				} catch (RecordStoreException e) {
    					e.printStackTrace();
    				}
            		ReloadChecks();
            		getDisplay().setCurrent(get_Principal());
            	}
            } else if (command == removeCancelCommand) {
                // Cancel goes back to the config list, not to the main form.
                getDisplay().setCurrent(get_Config());
            }
        } else if (displayable == RenametextBox) {
            if (command == renameBackCommand) {
            	getDisplay().setCurrent(get_Renomear());
            } else if (command == renameOkCommand) {            	
            	// The selection in the rename picker was made on the Renomear form before this
            	// text box was shown; it is read only now.
            	if(get_RenamechoiceGroup().getSelectedIndex() != -1)
            	{            		
            		try {      		
    	    			RecordEnumeration re = rs.enumerateRecords(null, null, false);    	    			
    					while(re.hasNextElement())
    					{
    						byte[] b;
    						int recordId = re.nextRecordId();
    						b = rs.getRecord(recordId);
    						if(b == null) b = new byte[0]; // a record with no data is the empty text
    						
    						if(new String(b, 0, b.length).equals(get_RenamechoiceGroup().getString(get_RenamechoiceGroup().getSelectedIndex())))
    						{
    				            // RenametextBox is not cleared after saving, so the next rename starts
    				            // from the previous text.
    				            byte[] data = get_RenametextBox().getString().getBytes();    							
    							// setRecord replaces the bytes in place, so the record keeps its
    							// ID. Only the first record whose text matches is renamed.
    							rs.setRecord(recordId, data, 0, data.length);
    							break;
    						}
    					}
    				} catch (InvalidRecordIDException e) {
    					e.printStackTrace();
    				} catch (RecordStoreNotOpenException e) {
    					e.printStackTrace();
    				} catch (RecordStoreException e) {
    					e.printStackTrace();
    				}
            		ReloadChecks();
            		getDisplay().setCurrent(get_Principal());            		
            	}
            	
            }
        } else if (displayable == Renomear) {
            if (command == renamePickBackCommand) {
            	getDisplay().setCurrent(get_Config());
            } else if (command == renamePickOkCommand) {
            	// The picker's selection is kept and is read later when renameOkCommand arrives
            	// from this text box.
            	getDisplay().setCurrent(get_RenametextBox());
            	
            }
        }
    }


    /**
     * The form is made current before the fill, and ReloadChecks fills the choice group that the
     * form already holds.
     */
    private void initialize() {
        getDisplay().setCurrent(get_Principal());
        ReloadChecks();
    }
        
  
    public Display getDisplay() {
        return Display.getDisplay(this);
    }
    
    
    
    
    /**
     * destroyApp runs first because the platform does not call it after notifyDestroyed; it
     * deletes the checked items and closes the store.
     */
    public void exitMIDlet() {
        getDisplay().setCurrent(null);
        destroyApp(true);
        notifyDestroyed();
    }


    public Command get_exitCommand() {
        if (exitCommand == null) {
            exitCommand = new Command("Exit", Command.EXIT, 1);
        }
        return exitCommand;
    }


    
    public Form get_Principal() {
        if (Principal == null) {
            // The main form holds only the check list; the same ChoiceGroup object is refilled by
            // ReloadChecks and read by destroyApp.
            Principal = new Form(null, new Item[] { get_ChecklistchoiceGroup() });
            Principal.addCommand(get_addItemCommand());
            Principal.addCommand(get_configCommand());
            Principal.setCommandListener(this);            
        }
        return Principal;
    }


    public Command get_addItemCommand() {
        if (addItemCommand == null) {
            // commandAction compares commands by reference, so the EXIT type only affects where
            // the device places this command.
            addItemCommand = new Command("Adicionar", Command.EXIT, 1);
        }
        return addItemCommand;
    }


    public Command get_okCommand1() {
        if (okCommand1 == null) {
            okCommand1 = new Command("Ok", Command.OK, 1);
        }
        return okCommand1;
    }


    
    public ChoiceGroup get_ChecklistchoiceGroup() {
        if (ChecklistchoiceGroup == null) {
            // MULTIPLE lets each item be checked on its own; these checks are what destroyApp
            // removes from the store.
            ChecklistchoiceGroup = new ChoiceGroup("Checkit", Choice.MULTIPLE, new String[0], new Image[0]);
            ChecklistchoiceGroup.setSelectedFlags(new boolean[0]);
        }
        return ChecklistchoiceGroup;
    }


    public Command get_configCommand() {
        if (configCommand == null) {
            configCommand = new Command("Config", Command.OK, 1);
        }
        return configCommand;
    }


    
    public List get_Config() {
        if (Config == null) {
            // IMPLICIT makes a pick send List.SELECT_COMMAND, which commandAction handles with a
            // switch on the selected index.
            Config = new List(null, Choice.IMPLICIT, new String[]{"Sair", "Renomear", "Remover", "Adicionar"}, new Image[]{null, null, null, null});
            Config.addCommand(get_configCancelCommand());            
            Config.setCommandListener(this);
            Config.setSelectedFlags(new boolean[]{false, false, false, false});
        }
        return Config;
    }


    public TextBox get_AddtextBox() {
        if (AddtextBox == null) {
            // The 120 character limit caps the length of each added item.
            AddtextBox = new TextBox(null, null, 120, TextField.ANY);
            AddtextBox.addCommand(get_addOkCommand());
            AddtextBox.addCommand(get_addBackCommand());            
            AddtextBox.setCommandListener(this);           
        }
        return AddtextBox;
    }


    public Command get_addOkCommand() {
        if (addOkCommand == null) {
            addOkCommand = new Command("Ok", Command.OK, 1);
        }
        return addOkCommand;
    }


    public Command get_addBackCommand() {
        if (addBackCommand == null) {
            addBackCommand = new Command("Back", Command.BACK, 1);
        }
        return addBackCommand;
    }


    
    public Form get_Remover() {
        if (Remover == null) {
            Remover = new Form(null, new Item[] { get_RemovechoiceGroup() });
            Remover.addCommand(get_removeCommand());
            Remover.addCommand(get_removeCancelCommand());
            Remover.setCommandListener(this);            
        }
        return Remover;
    }


    public Command get_removeCommand() {
        if (removeCommand == null) {
            removeCommand = new Command("Remover", Command.OK, 1);
        }
        return removeCommand;
    }

    public Command get_removeCancelCommand() {
        if (removeCancelCommand == null) {
            removeCancelCommand = new Command("Cancel", Command.CANCEL, 1);
        }
        return removeCancelCommand;
    }


    
    public ChoiceGroup get_RemovechoiceGroup() {
        if (RemovechoiceGroup == null) {
            // EXCLUSIVE allows at most one selected item, which is the single record that
            // removeCommand removes.
            RemovechoiceGroup = new ChoiceGroup("Remover", Choice.EXCLUSIVE, new String[0], new Image[0]);
            RemovechoiceGroup.setSelectedFlags(new boolean[0]);
        }
        return RemovechoiceGroup;
    }


    public Command get_configCancelCommand() {
        if (configCancelCommand == null) {
            configCancelCommand = new Command("Cancel", Command.CANCEL, 1);
        }
        return configCancelCommand;
    }


    
    public Form get_Renomear() {
        if (Renomear == null) {
            Renomear = new Form(null, new Item[] { get_RenamechoiceGroup() });
            Renomear.addCommand(get_renamePickBackCommand());
            Renomear.addCommand(get_renamePickOkCommand());
            Renomear.setCommandListener(this);
        }
        return Renomear;
    }


    
    public ChoiceGroup get_RenamechoiceGroup() {
        if (RenamechoiceGroup == null) {
            // EXCLUSIVE gives at most one selected item, the single record that renameOkCommand
            // rewrites.
            RenamechoiceGroup = new ChoiceGroup("Renomear", Choice.EXCLUSIVE, new String[0], new Image[0]);
            RenamechoiceGroup.setSelectedFlags(new boolean[0]);
        }
        return RenamechoiceGroup;
    }


    
    public TextBox get_RenametextBox() {
        if (RenametextBox == null) {
            // Created with no initial text, so it does not show the picked item's current text.
            RenametextBox = new TextBox(null, null, 120, TextField.ANY);
            RenametextBox.addCommand(get_renameOkCommand());
            RenametextBox.addCommand(get_renameBackCommand());
            RenametextBox.setCommandListener(this);            
        }
        return RenametextBox;
    }


    public Command get_renamePickBackCommand() {
        if (renamePickBackCommand == null) {
            renamePickBackCommand = new Command("Back", Command.BACK, 1);
        }
        return renamePickBackCommand;
    }


    public Command get_renamePickOkCommand() {
        if (renamePickOkCommand == null) {
            renamePickOkCommand = new Command("Ok", Command.OK, 1);
        }
        return renamePickOkCommand;
    }


    public Command get_renameOkCommand() {
        if (renameOkCommand == null) {
            renameOkCommand = new Command("Ok", Command.OK, 1);
        }
        return renameOkCommand;
    }


    public Command get_renameBackCommand() {
        if (renameBackCommand == null) {
            renameBackCommand = new Command("Back", Command.BACK, 1);
        }
        return renameBackCommand;
    }


    /**
     * Creates a new instance of Checkit_2
     */
    public Checkit_2() {
    }

   
    /**
     * startApp can run again after pauseApp. The store is opened on the first run and stays open
     * until destroyApp; each run rebuilds the list.
     */
    public void startApp() {    	
    	try {
            // createIfNecessary is true, so the first run on a device creates an empty store.
            if (rs == null) rs = RecordStore.openRecordStore("CheckitData", true);
        } catch (RecordStoreException e) {
            e.printStackTrace();
        }
    	// initialize runs on every start, so coming back from a pause rebuilds the main list and
    	// drops its check marks.
    	initialize();
    }

    
    public void pauseApp() {
    }

   
    // Removes the checked items from the record store on exit, then closes the store
    public void destroyApp(boolean unconditional) {
    	// Each checked index starts a new enumeration and deletes the first record with the same
    	// text. Example: items "a", "a", "b" with both "a" items checked; the first pass deletes
    	// one "a" record, the second pass no longer finds it and deletes the other. The choice
    	// group itself is not changed, so index i stays valid.
    	for(int i = 0; i < get_ChecklistchoiceGroup().size(); i++)
		{
    		if(get_ChecklistchoiceGroup().isSelected(i))
    		{
	    		try {      		
	    			RecordEnumeration re = rs.enumerateRecords(null, null, false);    	    			
					while(re.hasNextElement())
					{
						byte[] b;
						int recordId = re.nextRecordId();
						b = rs.getRecord(recordId);
						if(b == null) b = new byte[0]; // a record with no data is the empty text
						if(new String(b, 0, b.length).equals(get_ChecklistchoiceGroup().getString(i)))
						{
							rs.deleteRecord(recordId);
		            		break;
						}
					}
					
				} catch (InvalidRecordIDException e) {
					e.printStackTrace();
				} catch (RecordStoreNotOpenException e) {
					e.printStackTrace();
				} catch (RecordStoreException e) {
					e.printStackTrace();
				} 
				
    		}
		}
    	try {
    		// Closing runs after all deletions, whether or not unconditional is true.
    		rs.closeRecordStore();
    	} catch (RecordStoreException e) {
    		e.printStackTrace();
    	}
    }

}
