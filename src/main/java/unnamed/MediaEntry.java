package unnamed;

public interface MediaEntry extends MediaItem2 {
}
