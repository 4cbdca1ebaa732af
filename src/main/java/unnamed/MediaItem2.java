package unnamed;

public interface MediaItem2 {

	Track	getMedia	();

	int	getIndex	();

	boolean equals	(Object i)	;

	int	hashCode	();
}
