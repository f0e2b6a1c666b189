/*
 * Evaluates arithmetic strings made of numbers, + - * / and parentheses. tokenize splits the
 * string around operator characters. toPostfix turns the tokens into one postfix string in which
 * each number is wrapped as "(n)" and operators follow their operands. evaluate then scans that
 * string character by character: it collects digits between the wrapping parentheses and applies
 * each operator to the top two values on a stack. The shared priority table is filled by the first
 * constructor call, so an instance must be created before converting.
 */
package com.mivara.deyijia.util;

import java.util.HashMap;
import java.util.Stack;

/**
 * desc   : 算数字符串运算
 */
public class ExpressionEvaluator{
    /**
     * Static, so every instance shares one table. "(" has no entry, and comparePriority returns
     * false for it, which keeps it on the operator stack until a ")" arrives.
     */
    private static HashMap<String, Integer> priorities;

    public ExpressionEvaluator(){
        if (priorities == null){
            priorities = new HashMap<>(6);
            priorities.put("+", 0);
            priorities.put("-", 0);
            priorities.put("*", 1);
            priorities.put("/", 1);
            priorities.put(")", 2);
        }
    }


    //比较栈顶运算符和当前运算符优先级
    private boolean comparePriority(String left, String op){
        if (op.equals(")")){
            return true;
        } else {
            // A missing entry, for example "(" on top of the stack or as the incoming token, means
            // the token is pushed rather than popping anything.
            if (priorities.get(left) == null || priorities.get(op) ==null){
                return false;
            }
            // Using >= pops operators of equal rank first, which keeps left-to-right order:
            // "8-3-2" becomes (8)(3)-(2)- and evaluates to 3.
            return priorities.get(left) >=priorities.get(op);
        }
    }

    //词法分析,将加减乘除和括号分割为一个token,变成由逗号隔开的字串
    private String[] tokenize(String expression){
        StringBuilder tokens = new StringBuilder(expression.length());
        for (char c :expression.toCharArray()){
            if (c=='+' || c=='-' || c=='*' || c=='*'|| c=='/'|| c=='(' || c==')'){
                tokens.append(",").append(c).append(",");
            } else {
                tokens.append(c);
            }
        }
        // Example "2*(3+4)": the builder holds "2,*,,(,3,+,4,),", runs of commas collapse to one,
        // a leading comma is dropped, and split discards the trailing empty piece, giving
        // [2,*,(,3,+,4,)].
        return tokens.toString().replaceAll(",{2,}", ",").replaceFirst("^,", "").split(",");
    }

    //计算后缀表达式
    public double evaluate(String expression){

        String postfix = toPostfix(expression);

        Stack<Double> stack = new Stack<>();
        Double result = null;
        StringBuilder number = new StringBuilder();
        for (char c : postfix.toCharArray()) {
            if (c == '('){
                continue;
            }
            // Digits and dots accumulate until the closing parenthesis written by toPostfix ends
            // the number.
            if ((c >= '0' && c <= '9') || c == '.') {
                number.append(c);
            } else if (c == ')') {
                stack.push(Double.valueOf(number.toString()));
                number = new StringBuilder();
            } else {
                if (!stack.empty()) {
                    // The first pop is the right operand, so "(8)(2)/" computes 8 / 2 = 4.
                    Double b = stack.pop();
                    Double a = stack.pop();
                    switch (c) {
                        case '+':
                            stack.push(a + b);
                            break;
                        case '-':
                            stack.push(a - b);
                            break;
                        case '*':
                            stack.push(a * b);
                            break;
                        case '/':
                            // Division by zero abandons the rest of the expression and returns
                            // -1.0.
                            if (b == 0){
                                stack.clear();
                                return -1.0;
                            } else {
                                stack.push(a / b);
                            }
                            break;
                    }
                }
            }
        }
        // The result is the single value left after all operators have been applied.
        result = stack.pop();
        stack.clear();
        return result;
    }

    /**
     * True when every character is a digit or a dot, so "1.2.3" and the empty string both count as
     * numbers.
     */
    public boolean isNumber(String str){
        char[] chars = str.toCharArray();
        for (char c:chars) {
            if (!String.valueOf(c).matches("[0-9.]")){
                return false;
            }
        }
        return true;
    }

    //中缀转后缀
    public String toPostfix(String expression) {

        String[] tokens = this.tokenize(expression);
        Stack<String> suffixStack = new Stack<>();
        Stack<String> tempStack = new Stack<>();

        for (String token : tokens) {

            if (isNumber(token)) {
                //token 是一个数字
                String s = "("+token+")";
                suffixStack.push(s);
            } else {
                if (tempStack.isEmpty()) {
                    tempStack.push(token);
                } else {
                    //比较运算符优先级
                    if (comparePriority(tempStack.peek(), token)) {
                        if (!token.equals(")")){
                            // Moves operators off the stack while they rank at least as high as
                            // the incoming token, then pushes the token. For "2*3+1", "*" is
                            // emitted before "+" is pushed.
                            while (true){
                                suffixStack.push(tempStack.peek()); //出栈到后缀表达式栈
                                tempStack.pop(); //出栈并删除左边的运算符

                                if (tempStack.isEmpty() || !comparePriority(tempStack.peek(), token)){
                                    tempStack.push(token);
                                    break;
                                }
                            }
                        } else {
                            // A closing parenthesis emits operators down to the matching "(",
                            // which is discarded; the ")" itself is never kept.
                            while (!tempStack.isEmpty() && !tempStack.peek().equals("(")) {
                                suffixStack.push(tempStack.pop());
                            }
                            if (!tempStack.empty() && tempStack.peek().equals("(")) {
                                tempStack.pop();
                            }
                        }

                    } else {
                        if (!comparePriority(tempStack.peek(), token)) {
                            tempStack.push(token);
                        }
                    }
                }
            }
        }
        while (!tempStack.empty()) {
            suffixStack.push(tempStack.pop());
        }

        StringBuilder postfix = new StringBuilder();
        // Stack iterates from bottom to top, so tokens are joined in the order they were pushed.
        for (String str: suffixStack) {
            postfix.append(str);
        }
        suffixStack.clear();
        return postfix.toString();
    }
}
