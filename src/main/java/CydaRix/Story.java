/*
 * Base for story states, where advance consumes queued events and returns a Story.
 */
package CydaRix;

import java.util.LinkedList;

public abstract class Story
{
	public static class EventGameBegins extends StoryEvent
	{

	}

	abstract public Story advance (LinkedList<StoryEvent> events, SpriteManager creator);
}
