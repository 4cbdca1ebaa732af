/*
 * Holds editable text with a caret index that insertions and deletions move.
 */
package unnamed;

import javax.microedition.lcdui.Font;

public abstract class TextInputField extends FormItem{
   public String text;
   public int caretPosition=0;
   protected TextInputField(String text,int x,int y,int width,int height,Font font) {
	   super(x,y,width,height,font);
	   this.text=text;
	   // Text must be non-null; the caret starts after the last character.
	   this.caretPosition=this.text.length();
	}
   public void setText(String text){
	   boolean updatePosition=(this.text.length()==0)?true:false;
	   this.text=text;
	   // The caret moves to the end when the old text was empty or the new text is shorter: caret
	   // 8 with new text of length 5 becomes 5.
	   if(updatePosition || text.length() < this.caretPosition){
		   this.caretPosition=text.length();
	   }
	   requestRepaint();
   }
   public void insertChar(char c){
	   text=text.substring(0,caretPosition)+c+text.substring(caretPosition);
	   caretPosition++;
	   requestRepaint();
   }
   public void deleteChar(){
	   // Deletes the character before the caret; at position 0 nothing changes.
	   if(caretPosition>0){
		   text=text.substring(0,caretPosition-1)+text.substring(caretPosition);
	   	   caretPosition--;
	   	   requestRepaint();
	   }
   }
}
