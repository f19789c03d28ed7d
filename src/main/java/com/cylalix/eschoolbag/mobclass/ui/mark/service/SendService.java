/*
 * Sends byte payloads as UDP datagrams to a set ip and port, and listens on the same socket for
 * datagrams that it hands as text to a registered listener. getServices lazily creates and returns
 * a shared instance. init must set ip and port before send or receive, because the worker threads
 * read those fields when they run, not when called. send_ds is created lazily by send or receive
 * and shared by both. stopReceive closes and clears it, after which the next send or receive opens
 * a new socket on a new local port.
 */
package com.cylalix.eschoolbag.mobclass.ui.mark.service;

import android.util.Log;

import com.google.gson.Gson;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.LinkedList;
import java.util.Queue;

public class SendService {

	private String TAG = "SendService";
	DatagramSocket send_ds = null;
	private String ip;
	private int port;
	public Queue<byte[]> msgQueue = new LinkedList<byte[]>();
	private Thread receiveThread;
	DatagramSocket receive_ds = null;
	private volatile boolean receiveFlag = false;

	private OnServiceListener serviceListener;

	/**
	 * 设置监听
	 *
	 * @param serviceListener
	 *            listener
	 */
	public void setOnServiceListener(OnServiceListener serviceListener) {
		this.serviceListener = serviceListener;
	}

	public static SendService sendService = null;

	/**
	 * Synchronized so two threads calling at once cannot each create an instance.
	 */
	public static synchronized SendService getServices() {
		if (sendService == null) {
			sendService = new SendService();
		}
		return sendService;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	/**
	 * 初始化
	 * 
	 * @param ip
	 *            ip
	 * @param port
	 *            port
	 */
	public void init(String ip, int port) {
		setIp(ip);
		setPort(port);
	}

	/**
	 * 初始化消息
	 */
	public void initMessage() {
		MarkMouseInfo mouseInfo;
		// Status 2 with point (0,0), scale 1.0 and index 1; centPoint and points are null, which
		// Gson leaves out of the JSON by default.
		mouseInfo = new MarkMouseInfo(1.0F, 0.0F, 2,
				0, 0, "ff0000", 0, 0, null, new MarkPoint(0.0F, 0.0F), null, 1);
		Gson gson = new Gson();
		String mouseInfoStr = gson.toJson(mouseInfo);
		send(mouseInfoStr.getBytes());
	}

	/**
	 * 发送报文
	 * @param data 字节数组
	 */
	public void send(final byte[] data) {
		Log.i(TAG, "UDP    发送....");
		try {
			// Created without an address, so the system picks a free local port.
			if (send_ds == null) {
				send_ds = new DatagramSocket();
			}
			// A new thread per call keeps the name lookup and the send off the caller's thread,
			// since Android disallows network work on the main thread.
			Thread thread = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						Log.d(TAG, "IP=" +ip + " port=" + port);
						DatagramPacket packet = new DatagramPacket(data,
								data.length, InetAddress.getByName(ip), port);
						send_ds.send(packet);
					} catch (Exception e) {
						Log.w(TAG, "UDP    send exception...." + e.toString());
					}
				}
			});
			thread.start();
		} catch (Exception e) {
			Log.w(TAG, "UDP    send exception...." + e.toString());
		}

	}

	/**
	 * 接受报文
	 */
	public void receive() {
		try {
			Log.d(TAG, "receive: start");

			if (send_ds == null) {
				send_ds = new DatagramSocket();
			}
			Log.d(TAG, "receive: init thread");
			receiveFlag = true;
			// Listens on send_ds rather than on a separate socket, so it gets the datagrams
			// addressed to the local port that send uses.
			receiveThread = new Thread() {
				@Override
				public void run() {
					try {
						while (receiveFlag) {
							try {
								byte buf[] = new byte[65536];
								DatagramPacket pack = new DatagramPacket(buf, 0,
										buf.length, InetAddress.getByName(ip), port);
								// Blocks until a datagram arrives or stopReceive closes the socket.
								// receiveFlag is only checked between datagrams.
								send_ds.receive(pack);
								String rcvData = new String(pack.getData(), 0, pack.getLength());
								// 处理返回的报文
								if (serviceListener != null) {
									// Runs on the receive thread, so a listener that touches views
									// must switch to the main thread itself.
									serviceListener.onRecieve(rcvData);
								}
							} catch (Exception e) {
								// An error on one datagram is logged and the loop goes on; once
								// stopReceive closes the socket, the exception lands here and the
								// flag check then ends the loop.
								e.printStackTrace();
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						Log.e(TAG, "UDP    receive exception...." + e.toString());
					}
				}
			};
			receiveThread.start();
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "UDP    receive exception...." + e.toString());
		}

	}


	/**
	 * 关闭接收
	 */
	public void stopReceive() {
		// Closing the socket ends a receive() that waits for a datagram; send() makes a new one.
		receiveFlag = false;
		if (send_ds != null) {
			send_ds.close();
			send_ds = null;
		}
		// The join runs on its own thread, so the caller never waits for the receive thread to
		// end.
		new Thread() {
			public void run() {
				if (receiveThread != null) {
					try {
						receiveThread.join();
						receiveThread = null;
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}.start();
	}
	public interface OnServiceListener {
		/**
		 * 接受数据
		 *
		 * @param data data
		 */
		void onRecieve(String data);
	}
}
