/*
 * Interface constants that create the shared small plain, small bold and medium bold proportional
 * fonts when the interface is first initialized. The initialized field exists only to run
 * initFonts at that same moment.
 */
package unnamed;

import javax.microedition.lcdui.Font;

public interface Fonts {

// Resources

	Font

	plainFont	= createPlainFont(),
	boldFont	= Font.getFont (
				Font.FACE_PROPORTIONAL,
				Font.STYLE_BOLD,
				Font.SIZE_SMALL	),
	boldFontMedium	= Font.getFont (
				Font.FACE_PROPORTIONAL,
				Font.STYLE_BOLD,
				Font.SIZE_MEDIUM	);

	boolean

// Font init

	initialized	=  initFonts();				// force font creation

	static Font	createPlainFont() {

	Font	font	;

	Font.getFont (
		Font.FACE_MONOSPACE,
		Font.STYLE_BOLD,
		Font.SIZE_SMALL	) ;

	Font.getFont (
		Font.FACE_MONOSPACE,
		Font.STYLE_PLAIN,
		Font.SIZE_SMALL	) ;

	font	= Font.getFont (
			  Font.FACE_PROPORTIONAL,
			  Font.STYLE_PLAIN,
			  Font.SIZE_SMALL	) ;

	return	font;
	}

	/**
	 * Requests the large bold proportional font, then returns true to fill the field.
	 */
	static boolean initFonts() {

		Font.getFont (
			   Font.FACE_PROPORTIONAL,
			   Font.STYLE_BOLD,
			   Font.SIZE_LARGE	);

	return	true;
	}
}
