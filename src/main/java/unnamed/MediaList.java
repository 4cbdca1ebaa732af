package unnamed;

public interface MediaList {

	Track	getMedia	();

	int	getIndex	();

	boolean equals	(Object i)	;

	int	hashCode	();
}
