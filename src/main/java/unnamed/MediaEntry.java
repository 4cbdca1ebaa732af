/*
 * Adds no members to MediaList and only gives implementers a distinct type.
 */
package unnamed;

public interface MediaEntry extends MediaList {
}
