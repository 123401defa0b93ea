/*
 * Holds one inbox message: the sender's iddb used for replies, the sender's name and the text.
 */
package Leo;

/**
 * One private message in the inbox (MessageDisplay): who sent it and what it says.
 */
public class MessageEntry
{
	public int iddb;
	public String name;
	public String content;

	public MessageEntry(int iddb, String name, String content)
	{
		this.iddb = iddb;
		this.name = name;
		this.content = content;
	}
}
