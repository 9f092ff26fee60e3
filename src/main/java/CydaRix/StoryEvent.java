/*
 * Empty base type for the events passed to Story.advance, such as EventGameBegins.
 */
package CydaRix;

public abstract class StoryEvent
{

}
