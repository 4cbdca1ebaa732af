package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;

public final class TextWrapper{
	public String[] lines;

	private Font font;
	private int maxWidth;
	private String breakChars = " ,.-";
	public TextWrapper(String text,Font font,int maxWidth){
		this.font = font;
		this.maxWidth = maxWidth;

		this.wrapText(text);
	}
	private int wrapText(String text){
		// Splits the text into lines and returns their count. Wraps text on word boundary
		// unless there is no word boundary close to the maxWidth, in 
		// which case it wraps on the character.
		String cPtr=text;
		int testPos = 0;
		Vector wrappedLines = new Vector();

		if(text != null){
			while (true){
				// test if the string is less than max width
				// if it is, add line to wrappedLines and break out of loop
				if (font.stringWidth(cPtr) > maxWidth
						|| cPtr.length()*font.charWidth('i') > maxWidth
						|| cPtr.indexOf('\n') != -1){
				}else{
					// last line of this substring
					wrappedLines.addElement(cPtr.trim());
					break;
				}

				// find the first new line character
				while (testPos < cPtr.length()
						&& font.substringWidth(cPtr,0,testPos) < maxWidth ){
					char thisChar = cPtr.charAt(testPos);
					// check for \r\n or \n\r
					if ((thisChar == '\r' && testPos+1 < cPtr.length()
							&& cPtr.charAt(testPos+1) == '\n')
							|| (thisChar == '\n' && testPos+1 < cPtr.length()
							&& cPtr.charAt(testPos+1) == '\r')){
						wrappedLines.addElement(cPtr.substring(0,testPos).trim());
						cPtr = cPtr.substring(testPos+1).trim();
						testPos = 0;
					}else if(thisChar == '\r' || thisChar == '\n' || thisChar == '\f'){
						// single line break character
						wrappedLines.addElement(cPtr.substring(0,testPos).trim());
						cPtr = cPtr.substring(testPos+1).trim();
						testPos = 0;
					}else{
						testPos++;
					}
				}

				testPos--;

				// word boundary search 
				// if the length goes longer than maxWidth
				// and the last char is not in breakChars (ie. , - .)
				// then check for a breakable character

				if (font.stringWidth(cPtr) > maxWidth){

					if (breakChars.indexOf(cPtr.charAt(testPos)) == -1){
						for (int i = testPos; i > 0; i--){
							if (breakChars.indexOf(cPtr.charAt(i)) != -1){
								testPos = i;
								break;
							}
						}
					}


					wrappedLines.addElement(cPtr.substring(0,testPos+1).trim());
					cPtr = cPtr.substring(testPos+1);
					testPos = 0;
				}

			}
		}

		lines = new String[wrappedLines.size()];
		for (int i = 0; i < wrappedLines.size(); i++){
			lines[i] = (String)wrappedLines.elementAt(i);
		}
		return lines.length;
	}
}
