/*
 * Something that can be played, as NotificationSound implements it.
 */
package shared.onyx.sound;

public interface Playable
{
   public void play(); 
}
