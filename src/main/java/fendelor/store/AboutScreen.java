/*
 * Builds an about form that doubles as a rating prompt, and keeps the prompt's counter in the
 * VOTING property. countVote decides when the prompt is due, and resetVotes stores -1 to stop it.
 * The constructor picks commands and content from the voting flag and the platform's voting
 * setting. Command handling leads either to resetVotes or to the onDismiss hook, which subclasses
 * override.
 */
package fendelor.store;

import javax.microedition.ui.Form;
import javax.microedition.ui.Spacer;

import onyx.android.AndroidPlatform;
import shared.onyx.lang.StringTable;
import shared.onyx.microedition.lcdui.ActivatableItem;
import shared.onyx.util.Logger;
import fendelor.ui.Dialogs;
import fendelor.ui.DisplayManager;

public class AboutScreen extends Form implements javax.microedition.ui.CommandListener {
  
  public static final javax.microedition.ui.Command
    exitCommand = new javax.microedition.ui.Command(StringTable.exitLabel, 2, 0),
    marketCommand = new javax.microedition.ui.Command(StringTable.marketLabel, 4, 1),
    dismissCommand = new javax.microedition.ui.Command(StringTable.dismissLabel, 1, 2),
    okCommand = new javax.microedition.ui.Command(StringTable.okLabel, 4, 0);

  /**
   * Returns true when the stored count is a multiple of 3 before it is incremented. A missing key
   * reads as 0, so stored 0 gives true and saves 1, then 1 and 2 give false, then 3 gives true
   * again. A stored -1 returns false at once, before reset is looked at, so reset cannot revive a
   * stopped counter. Read or write failures are logged, and the result computed so far is
   * returned.
   */
  public static boolean countVote(boolean reset){
    int votes = 0; boolean reached=false;
    try {
      votes = PropertyManager.getInstance().getInt("VOTING");      
      if (votes==-1)
        return reached;      
      if (reset) 
        votes = 0;      
      if (votes % 3==0){
        reached = true;
      }
      votes+=1;      
      try {
        PropertyManager.getInstance().setString("VOTING", String.valueOf(votes));
      } catch (Exception rex){
        Logger.logErrorWithCause("Store voting failed "+votes+" / "+rex.getMessage(), rex);
      }
    } catch (Exception rex){
      Logger.logErrorWithCause("Store voting failed "+votes+" / "+rex.getMessage(), rex);    
    }
    return reached;
  }
  /**
   * Stores -1, which countVote treats as off for good; failures are ignored.
   */
  public static void resetVotes(boolean enable){
    try {
      PropertyManager.getInstance().setString("VOTING", String.valueOf(-1));
    } catch (Exception ex){
      // silently...
    }
  }
  
  public AboutScreen(boolean voting){
    this(voting, null, null);
  }
  public AboutScreen(boolean voting, String infoText, String detailText){
    // getTitle must be static because it runs as an argument to the super call, before the
    // instance exists.
    super(StringTable.aboutTitle, getTitle(voting));
    setTitleIcon(IconLoader.loadImage("ape.svg"));
    setCommandListener(this);
    // In voting mode with voting enabled, the form shows OK plus an in-form market link. With
    // voting disabled, the title becomes the vote request and the exit, dismiss and market
    // commands are offered instead.
    if (voting){      
      if (isVotingEnabled()){                    
        addCommand(okCommand);
        addVoteNotice();      
      } else {
        addCommand(exitCommand);
        addCommand(dismissCommand);
        addCommand(marketCommand);
      }
    } else {      
      addCommand(okCommand);
    }
    if (infoText!=null){
      append(new Spacer(infoText));
      append(detailText);
    }    
    addReleaseNotes();
  }

  private void addVoteNotice(){
    append(StringTable.voteRequestText);
    ActivatableItem marketItem = new ActivatableItem(StringTable.openMarketLabel){
      @Override
      protected void onActivate() {
        openMarket();
      }
    };
    append(marketItem);
  }
  private static String getTitle(boolean voteMode){
    if (voteMode && !isVotingEnabled()){
      return StringTable.voteRequestText;
    } else
      return null;
  }
  private static boolean isVotingEnabled() {
    return AndroidPlatform.instance.isVotingEnabled();
  }
  private void addReleaseNotes(){
    ReleaseNotes notes = new ReleaseNotes();
    for (ReleaseNotes.ReleaseSection section: notes.getSections()){
      append(new Spacer(StringTable.versionLabel+" "+section.getTitle()));
      append(section.getText());
    }
  }
  
  @Override
  public void commandAction(javax.microedition.ui.Command item, javax.microedition.ui.Displayable host) {
    DisplayManager.attachCanvas();
    if (item==marketCommand){
      openMarket();
    } else if (item==exitCommand){
      resetVotes(true);
    } else {
      onDismiss();
    }        
  }
  private void openMarket(){
    Dialogs.openPlatformUrl("market://details?id=YOUR_APP_ID");
    resetVotes(true);
  }
  public void onDismiss(){
    /* for overriding.. */
  }
}
