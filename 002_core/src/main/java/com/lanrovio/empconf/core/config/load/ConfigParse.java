/*
 * Turns a parsed configuration document into an EMPConf. Global settings come from the child
 * elements of the first globle element and are matched by element name. Each znode child of the
 * first znodes element becomes a ZNode, filled from its attributes and appended in document order.
 * Numbers go through new Integer, so a non-numeric or space-padded value throws
 * NumberFormatException, which ConfigMgr.init wraps as EMPConfExcepton.
 */
package com.lanrovio.empconf.core.config.load;

import com.lanrovio.empconf.core.config.model.EMPConf;
import com.lanrovio.empconf.core.config.model.ZNode;

import java.io.File;
import java.io.FileInputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 配置文件解析
 * 
 */
public class ConfigParse {

	public static EMPConf parse(Document doc) {
		EMPConf empConf = new EMPConf();

		// 解析globle元素
		NodeList globleList = doc.getElementsByTagName("globle");
		// A document without a globle element makes item(0) null, and the next line throws
		// NullPointerException; the same holds for znodes below.
		Node globleNode = globleList.item(0);
		NodeList cglobleList = globleNode.getChildNodes();
		for (int i = 0; i < cglobleList.getLength(); i++) {
			Node n = cglobleList.item(i);
			// Skips #text and #comment nodes, such as the whitespace between elements; a repeated
			// element overwrites the value set by the earlier one.
			if (!n.getNodeName().startsWith("#")) {
				if (n.getNodeName().equals("type")) {
					empConf.setType(n.getTextContent());
				} else if (n.getNodeName().equals("name")) {
					empConf.setName(n.getTextContent());
				} else if (n.getNodeName().equals("mode")) {
					empConf.setMode(n.getTextContent());
				} else if (n.getNodeName().equals("version")) {
					empConf.setVersion(n.getTextContent());
				} else if (n.getNodeName().equals("timer.interval")) {
					empConf.setTimerInterval(new Integer(n.getTextContent()));
				} else if (n.getNodeName().equals("server.clean.cycle")) {
					empConf.setServerCleanCycle(new Integer(n.getTextContent()));
				}
				if (n.getNodeName().equals("zookeeper.hosts")) {
					empConf.setZookeeperHosts(n.getTextContent());
				}
			}
		}

		// 解析znodes元素
		NodeList znodesList = doc.getElementsByTagName("znodes");
		Node znodesNode = znodesList.item(0);
		NodeList znodeList = znodesNode.getChildNodes();
		for (int i = 0; i < znodeList.getLength(); i++) {
			Node n = znodeList.item(i);
			// Only direct children named znode are read, and attributes other than name, bean,
			// interval and synType are ignored. Without synType a znode keeps ZNode's default 01.
			if (n.getNodeName().equals("znode")) {
				ZNode znode = new ZNode();
				NamedNodeMap m = n.getAttributes();
				for (int j = 0; j < m.getLength(); j++) {
					if (m.item(j).getNodeName().equals("name")) {
						znode.setName(m.item(j).getNodeValue());
					} else if (m.item(j).getNodeName().equals("bean")) {
						znode.setBean(m.item(j).getNodeValue());
					} else if (m.item(j).getNodeName().equals("interval")) {
						znode.setInterval(new Integer(m.item(j).getNodeValue()));
					} else if (m.item(j).getNodeName().equals("synType")) {
						znode.setSynType(m.item(j).getNodeValue());
					}
				}
				// Duplicate names are not merged: two znode elements with the same name give two
				// entries.
				empConf.addZnode(znode);
			}
		}
		return empConf;
	}

	// 测试
	public static void main(String[] args) throws Exception {
		// Parses one fixed file from disk and prints the resulting EMPConf.
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new FileInputStream(new File("D:/WorkSpace/CMIS5/empconf/src/main/resources/empconf.xml")));
		EMPConf conf = ConfigParse.parse(doc);
		System.out.println(conf.toString());
	}
}
