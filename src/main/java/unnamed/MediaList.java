package unnamed;

public interface MediaList {

	Track	getMedia	();

	int	size	();

	boolean equals	(Object i)	;

	int	hashCode	();
}
