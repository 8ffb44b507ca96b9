/*
 * Serves a verification image. Each request draws four random digits over a noisy background into
 * a 60 by 20 image, stores the digits in the HTTP session under "validate" and streams the image
 * as JPEG. The digits pass from creatImage to doGet through the static field sRand. POST is
 * handled the same as GET.
 */
package com.cyveno.pub.util;

import com.sun.image.codec.jpeg.JPEGCodec;
import com.sun.image.codec.jpeg.JPEGImageEncoder;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.security.SecureRandom;
import java.util.Random;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class ValidateGenerate extends HttpServlet{

	private static final long serialVersionUID = 1L;
	/**
	 * Holds the digits of the latest creatImage call and is overwritten on every call.
	 */
	public static String sRand = "";

	public Color getRandColor(int fc, int bc) {//给定范围获得随机颜色
		Random random = new Random();
				if (fc > 255){
					fc = 255;
				}
				if (bc > 255) {
					bc = 255;
				}
				// nextInt requires bc greater than fc, so each channel falls from fc to bc - 1;
				// for example, getRandColor(200, 250) yields 200 to 249.
				int r = fc + random.nextInt(bc - fc);
				int g = fc + random.nextInt(bc - fc);
				int b = fc + random.nextInt(bc - fc);
		return new Color(r, g, b);
	}

	public BufferedImage creatImage(){
		
		System.setProperty("java.awt.headless","true");   
		int width = 60;
		int height = 20;
		
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		
		Graphics g = image.getGraphics();
		Random random = new SecureRandom();
		g.setColor(getRandColor(200, 250));
		g.fillRect(0, 0, width, height);
		
    g.setFont(new Font("Times New Roman", Font.PLAIN, 18));
		g.setColor(getRandColor(160, 200));
		for (int i=0; i<155; i++)
		{
			int x = random.nextInt(width);
			int y = random.nextInt(height);
			int xl = random.nextInt(12);
			int yl = random.nextInt(12);
			g.drawLine(x,y,x+xl,y+yl);
		}
		
		sRand="";
		for (int i=0;i<4;i++){
			String rand=String.valueOf(random.nextInt(10));
			sRand+=rand;
			// Digit colors use channels 20 to 129, darker than the background, and digits sit 13
			// pixels apart at x 6, 19, 32 and 45.
			g.setColor(new Color(20+random.nextInt(110),20+random.nextInt(110),20+random.nextInt(110)));
			g.drawString(rand,13*i+6,16);
		}
		g.dispose();
		return image;
	}

	public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException{
		try {
			HttpSession session = request.getSession(true);
			// The session, and the digits stored in it, expires after 60 seconds without requests.
			session.setMaxInactiveInterval(60);
			response.setContentType("image/jpeg");
			ServletOutputStream responseOutputStream =
			response.getOutputStream();
			JPEGImageEncoder jpegEncoder = JPEGCodec.createJPEGEncoder(responseOutputStream);
			BufferedImage image;
			String rand;
			synchronized (ValidateGenerate.class) {// sRand is shared by all requests: draw it and read it under one lock
				image = creatImage();
				rand = sRand;
			}
			jpegEncoder.encode(image);
			session.setAttribute("validate", rand);
			responseOutputStream.close();
		}

		catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException{
		doGet(request,response);
	}
	
}
