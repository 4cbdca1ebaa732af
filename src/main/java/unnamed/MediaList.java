/*
 * A collection of media that reports its size and hands out a Track to walk it.
 */
package unnamed;

public interface MediaList {

	Track	iterator	();

	int	size	();

	boolean equals	(Object i)	;

	int	hashCode	();
}
