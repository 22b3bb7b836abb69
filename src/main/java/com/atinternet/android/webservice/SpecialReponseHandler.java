/*
 * Adds a path-keyed copy of each "...Result" subtree to the same map that ResponseHandler fills,
 * so repeated records can be read by position. addNode runs the parent's storage first, then walks
 * the subtree recursively with addChildren, which writes through put. Path keys begin with "/", so
 * they do not clash with element names.
 */
package com.atinternet.android.webservice;

import java.util.HashMap;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Parses as ResponseHandler, and also stores the nodes under the "...Result" node by path, read with
 * DataAccessor.getChar(path, key) and containsKey(path, key).
 * A node is stored in the map of the path of its parents, under its name, then its name with 0, 1... for the next
 * nodes of the same name in the same parent : the text of a node without sub-node, or "".
 * The texts of the nodes under a repeated node ("Node0") are also stored under its first name ("Node"), with the
 * number of the innermost repeated node appended to their name ("Id0"). The first stored value wins.
**/
public class SpecialReponseHandler extends ResponseHandler {

	@Override
	protected void addNode(Element p_element){
		super.addNode(p_element);
		if(p_element.getLocalName().endsWith("Result"))
			addChildren(p_element, "/", null, null);
	}
	
	/*
	 * Store the sub-nodes of p_element at p_path and, under a repeated node, also at p_mergedPath with p_suffix. Recursive function
	 */
	private void addChildren(Element p_element, String p_path, String p_mergedPath, String p_suffix){
		HashMap<String, Integer> counts = new HashMap<String, Integer>();
		for(Node node = p_element.getFirstChild(); node != null; node = node.getNextSibling()){
			if(node.getNodeType() != Node.ELEMENT_NODE)
				continue;
			Element element = (Element)node;
			String name = element.getLocalName();
			// Take two sibling Item elements, each holding an Id. The first gets key "Item", with
			// its Id at "/Item/". The second gets key "Item0", with its Id at "/Item0/" and also,
			// merged, as "Id0" at "/Item/".
			int count = (counts.containsKey(name) ? counts.get(name) + 1 : 0);
			counts.put(name, count);
			String key = (count == 0 ? name : name + (count - 1));
			
			//node without sub-node
			if(element.getElementsByTagName("*").getLength() == 0){
				put(p_path, key, getText(element));
				if(p_mergedPath != null)
					put(p_mergedPath, name + p_suffix, getText(element));
			}
			else{
				put(p_path, key, "");
				// A repeated node starts a new merged path at its first name, with its own number
				// as the suffix. A first-of-name node extends the merged path and keeps the outer
				// suffix, so the suffix is always that of the innermost repeated ancestor.
				if(count > 0)
					addChildren(element, p_path + key + "/", p_path + name + "/", "" + (count - 1));
				else
					addChildren(element, p_path + key + "/", (p_mergedPath == null ? null : p_mergedPath + key + "/"), p_suffix);
			}
		}
	}
	
	private void put(String p_path, String p_key, String p_value){
		if(!_parsedData.containsKey(p_path))
			_parsedData.put(p_path, new HashMap<String, String>());
		// The first value is kept, so a later "...Result" element, or a nested one walked again
		// from "/", cannot overwrite keys already stored.
		if(!_parsedData.get(p_path).containsKey(p_key))
			_parsedData.get(p_path).put(p_key, p_value);
	}
}
