/*
 * Holds the current main task and a done flag for each id in a fixed table, saves both through
 * SaveStore, and shows or hides map objects by id. Only ids below 201 can become currentTask.
 * Objects passed to setLinked are hidden at once; refresh shows them again when the player has not
 * damaged an enemy.
 */
package game;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class TaskProgress
{
	public int currentTask=1;
	public final int[] lockedIds={1,21,81,91};
	/**
	 * Each row is {task id, done flag}. save and load walk the rows in this order, so the table's
	 * order and length fix the record layout.
	 */
	public int[][] taskStates={{1,0},{11,0},{21,0},{31,0},{43,0},{51,0},{61,0},{71,0},{81,0},{91,0},{201,0},{202,0},{203,0},{204,0},{205,0},{206,0},{207,0},{208,0},{209,0},{210,0},{211,0},{212,0},{213,0},{214,0},{215,0},{216,0},{217,0},{218,0},{219,0},{220,0}};
	public int[] linkedDoorIds;

	public final void completeTask(int taskId)
	{
		if(taskId<0)return;
		for(int i=0;i<taskStates.length;i++)
		{
			if(taskId!=taskStates[i][0])continue;
			taskStates[i][1]=1;
			// Only the first matching row is marked. A main task not in lockedIds also becomes
			// current and shows the finish notice; unknown ids change nothing.
			if(taskId<201&&isUnlocked(taskId))
			{
				currentTask=taskId;
				ScriptRunner.showTaskFinishNotice();
			}
			return;
		}
	}

	public final int getState(int taskId)
	{
		if(taskId<0)return 0;
		for(int i=0;i<taskStates.length;i++)
		{
			if(taskId==taskStates[i][0])return taskStates[i][1];
		}
		return 0;
	}

	public final String[] getTaskText()
	{
		String[] result=new String[2];
		for(int i=0;i<Constants.taskTexts.length;i++)
		{
			// currentTask is matched as a decimal string; with no match, both entries stay null.
			if(Constants.taskTexts[i][0].equals(new StringBuffer().append(currentTask).append("").toString()))
			{
				result[0]=Constants.taskTexts[i][1];
				result[1]=Constants.taskTexts[i][2];
				break;
			}
		}
		return result;
	}

	public final void setLinked(int[] ids)
	{
		linkedDoorIds=null;
		// Null or empty input only clears the list.
		if(ids==null||ids.length<=0)return;
		linkedDoorIds=ids;
		lockLinked();
	}

	public final void unlockLinked()
	{
		if(linkedDoorIds==null)return;
		for(int i=0;i<linkedDoorIds.length;i++)
		{
			MapObject door;
			if((door=GameStage.instance.stageMap.getObjectById(linkedDoorIds[i]))!=null)door.setVisible(true);
		}
	}

	public final void unlockAll(int[] ids)
	{
		if(ids==null)return;
		for(int i=0;i<ids.length;i++)
		{
			MapObject door;
			if((door=GameStage.instance.stageMap.getObjectById(ids[i]))!=null)door.setVisible(true);
		}
	}

	public final void lockAll(int[] ids)
	{
		if(ids==null)return;
		for(int i=0;i<ids.length;i++)
		{
			MapObject door;
			if((door=GameStage.instance.stageMap.getObjectById(ids[i]))!=null)door.setVisible(false);
		}
	}

	public final void lockLinked()
	{
		if(linkedDoorIds==null)return;
		for(int i=0;i<linkedDoorIds.length;i++)
		{
			MapObject door;
			if((door=GameStage.instance.stageMap.getObjectById(linkedDoorIds[i]))!=null)door.setVisible(false);
		}
	}

	public final void applyReward(int doneTask,int nextTask)
	{
		if(doneTask>0)completeTask(doneTask);
		if(nextTask>0)setTask(nextTask);
	}

	public final void setTask(int task)
	{
		if(task<201)currentTask=task;
	}

	public final void refresh()
	{
		if(!GameStage.player.hasDamagedEnemy())unlockLinked();
	}

	public final boolean isDoorOpen(int doorId)
	{
		if(doorId<=0)return false;
		MapObject door;
		if((door=GameStage.instance.stageMap.getObjectById(doorId))!=null)return door.visible;
		return false;
	}

	public final void save()throws IOException
	{
		ByteArrayOutputStream baos=new ByteArrayOutputStream();
		DataOutputStream dos;
		(dos=new DataOutputStream(baos)).writeInt(currentTask);
		for(int i=0;i<taskStates.length;i++)dos.writeInt(taskStates[i][1]);
		dos.flush();
		// update is tried first; a new record is saved only when update reports failure.
		if(!SaveStore.update(Constants.taskStoreName,baos.toByteArray()))SaveStore.save(Constants.taskStoreName,baos.toByteArray());
		dos.close();
		baos.close();
	}

	public final void load()
	{
		byte[] data;
		try
		{
			if((data=SaveStore.load(Constants.taskStoreName))==null)return;
			ByteArrayInputStream bais=new ByteArrayInputStream(data);
			DataInputStream dis=new DataInputStream(bais);
			currentTask=dis.readInt();
			// A record shorter than the table throws here. The exception is printed, and the rows
			// already read keep their new values.
			for(int i=0;i<taskStates.length;i++)taskStates[i][1]=dis.readInt();
			dis.close();
			bais.close();
			return;
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return;
		}
	}

	public final boolean isUnlocked(int taskId)
	{
		for(int i=0;i<lockedIds.length;i++)
		{
			if(taskId==lockedIds[i])return false;
		}
		return true;
	}
}
