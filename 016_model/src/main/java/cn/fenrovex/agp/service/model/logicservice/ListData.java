/*
 * List used as a loop source. A caller runs startLoop, then repeats hasNext, current and next, and
 * may call endLoop to stop early. Removal marks, checked with LogicUtil.isMarkRemoved, are swept
 * out on hasNext and endLoop, and the cursor is moved back so it stays on the same item. add and
 * insert use fields and getItemClassType to build or convert items, and in this class these give
 * null and Object.
 */
package cn.fenrovex.agp.service.model.logicservice;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

/**
 * An ArrayList with a loop cursor. Items marked as removed are dropped on hasNext and endLoop, and
 * each dropped item before the cursor shifts the cursor back by one.
 */
public class ListData extends ArrayList implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Loop cursor into the list. It is 0 on a new list, so current works even before startLoop.
	 */
	private int currentIdx;

	public void startLoop(){
		currentIdx = 0;
	}

	/**
	 * Sorts in place with LogicUtil.sortArray before resetting the cursor, so the loop runs in
	 * sorted order.
	 */
	public void startLoop(String orderBy){
		LogicUtil.sortArray(this, orderBy);
		startLoop();
	}
	/**
	 * The sweep runs first, so the cursor set to size is past the real end and hasNext returns
	 * false.
	 */
	public void endLoop(){
		this.syncRemoveStatus();
		currentIdx = this.size();
	}
	public boolean hasNext(){
		// Marked items are swept out before each check, so a loop never returns an item that was
		// marked during an earlier step.
		syncRemoveStatus();
		return currentIdx < this.size();
	}
	public void next(){
		currentIdx++;
	}

	public Object current(){
		// Throws IndexOutOfBoundsException once the cursor is at or past the end, so callers must
		// check hasNext first.
		return get(currentIdx);
	}

	public String[] fields(){
		// Gives null in this class, which makes insert return null without adding anything.
		return null;
	}
	public Class<Object> getItemClassType(){
		// Every object can be assigned to Object, so add never converts anything in this class.
		return Object.class;
	}

	/**
	 * 添加，类型不符时先转换为项类型
	 */
	@Override
	public boolean add(Object e) {
		if (null != e) {
			Class<Object> cls = getItemClassType();
			if (!cls.isAssignableFrom(e.getClass())) {
				try{
					// If LogicUtil.parseDim throws, the error is printed and the code falls
					// through to add the unconverted item.
					Object parse = LogicUtil.parseDim(e, cls);
					return super.add(parse);
				}catch(Exception ex){
					ex.printStackTrace();
				}
			}
		}
		// A null item skips conversion and is added as it is.
		return super.add(e);
	}

	@Override
	public boolean remove(Object o) {
		boolean result = super.remove(o);
		if (result) {
			// Any successful removal moves the cursor back one, wherever the item was. At cursor 0
			// it becomes -1, and the next call to next brings it back to 0.
			if (currentIdx > -1) {
				currentIdx--;
			}
			return true;
		}
		return false;
	}

	/**
	 * 取最后一项
	 */
	public Object last(){
		// Gives null for an empty list, and also when the last item is itself null.
		return this.size() > 0 ? this.get(this.size() - 1) : null;
	}

	/**
	 * 插入一行
	 * @param values
	 * @return Object
	 */
	public Object insert(Object... values) {
		String[] fields = fields();
		if(null != fields) {
			Class<Object> cls = getItemClassType();
			try{
				// Needs the item type to have an accessible no-argument constructor. If not, the
				// exception is caught below and the method returns null.
				Object item = cls.newInstance();

				if (item instanceof Map) {
					Map map = (Map) item;
					for (int i = 0; i < fields.length; i++) {
						String field = fields[i];
						// Missing values become null and extra values are ignored. With fields
						// [a,b] and values (1), the map is {a=1, b=null}.
						Object value = (values.length > i ? values[i] : null);
						map.put(field, value);
					}
					// Only map items are marked as new. A non-map item is added empty and
					// unmarked.
					LogicUtil.markNew(item);
				}

				// Uses super.add, so the item is not converted again.
				super.add(item);
				return item;
			}catch(Exception e){
				e.printStackTrace();
				return null;
			}
		}else{
			return null;
		}
	}

	/**
	 * Removes marked items in one pass with the iterator. idx counts only the kept items, so it is
	 * each item's position after the sweep. For [A, B(marked), C] with the cursor at 2 (C), B is
	 * at kept position 1, which is below 2, so the cursor drops to 1 and still points at C.
	 */
	public void syncRemoveStatus(){
		Iterator iterator = iterator();
		int idx = 0;
		while(iterator.hasNext()){
			Object next = iterator.next();
			if(LogicUtil.isMarkRemoved(next))
			{
				iterator.remove();
				if(idx<currentIdx)
					currentIdx--;
			}
			else
				idx++;
		}
	}
}
